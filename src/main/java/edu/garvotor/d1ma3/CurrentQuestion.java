/*
 * Shows the current poll question and lets the user vote on it. onCreate sets up list navigation
 * and starts an authenticated GET through makeApiCall. A response string passed to
 * updatePage(String) is parsed by Gson into cq, and updatePage() then builds the screen from it.
 * The screen shows radio buttons for type "S", checkboxes for "M", and a drag-to-rank list for any
 * other type; if the user has already voted, it shows results instead. Each vote handler collects
 * answer ids into questionAnswerId or questionAnswerIds and sets userAnsweredLocally. It then
 * calls sendAnswer, which posts the JSON from formulateRequestJSON through PutRequest, and calls
 * updatePage() again so the results replace the voting controls.
 */
package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.DynamicListView;
import edu.garvotor.d1ma3.Helpers.StableArrayAdapter;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._Answer;
import edu.garvotor.d1ma3.Models._CandidQuestion;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CurrentQuestion extends D1Activity{
	public	static	final	String		ACTIVITY_NAME		=	"Current Question";
	public	static	final	String		CLASS_NAME			=	"CurrentCQ";
	public	static	final	String		REQUEST_TYPE		=	"AUTH_GET";
	
	//replacement strings
	private	final	String	FAILOVER_MSG =  "Could not load " + ACTIVITY_NAME;
	/**
	 * Both messages are built from ACTIVITY_NAME and passed to failover; NO_DATA_MSG is used only
	 * when parsing left cq null.
	 */
	private final String NO_DATA_MSG    =  "Could not find " + ACTIVITY_NAME + " data";
	
	/**
	 * Parsed question that every display, vote and JSON method reads; it is null until
	 * updatePage(String) runs.
	 */
	private	_CandidQuestion	cq;
	/**
	 * Set only by the radio click listener from the button's tag; it stays null until a radio
	 * button is tapped, which is how voteRadioGroupSubmitted tells that no choice was made.
	 */
	private	Long			questionAnswerId;
	/**
	 * Answer ids collected by the checkbox and rank handlers, in list order; formulateRequestJSON
	 * turns their position into RankOrder for ranking questions.
	 */
	private	ArrayList<Long>	questionAnswerIds;
	/**
	 * Set by every vote handler before it calls updatePage(), so the rebuilt page goes to
	 * displayAnswers even though cq.UserAnswered still holds the value loaded from the server.
	 */
	private boolean			userAnsweredLocally	=	false;
	/**
	 * Lets the anonymous navigation listener build intents, because inside the listener "this" is
	 * the listener rather than the activity.
	 */
	private	Context			context					= this;
	/**
	 * Copied from cq in updatePage(), so navigation or leaveComment before the data arrives sends
	 * a null "CQ_questionId" extra.
	 */
	private Long			questionId;
	
	/**
	 * Both counters start at zero and are never raised, so the guard in the navigation callback is
	 * false and every callback, including the one fired by setSelectedNavigationItem, reaches the
	 * selection branch.
	 */
	private	int mNavCount					= 0;
	private	int mNavInitializedCount		= 0;	
	/**
	 * Index into the candid_question navigation list: 0 opens CandidQuestion, 2 opens
	 * CandidQuestionComment, and 1, set in onCreate, is this screen and starts nothing.
	 */
	private	int selectedItem;
	
	//Activity Life Cycle ==============================================================================
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Disable the question comment link if the user has just commented
		try{
			// The flag sits in the "d1ma3" preferences under a key prefixed with the user field,
			// so each user keeps a separate flag.
			SharedPreferences	prefs = getSharedPreferences("d1ma3", MODE_PRIVATE); 
			Boolean	value;
			
			//get from local storage
			value					= prefs.getBoolean(user + "_CQ_comment_active", false);
			
			// The flag is reset to false as soon as it is read, so one comment disables the link
			// only on the next resume.
			if(value == true){
				SharedPreferences.Editor	prefsEditor	= 	prefs.edit();
				prefsEditor.putBoolean(user + "_CQ_comment_active", false);
				prefsEditor.commit();
				
				disableCommentLink();
			}
		}catch(Exception e){
			Log.e(CLASS_NAME + ".onResume", "ERROR: " + e.toString());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try{
			//create nav action bar
			selectedItem     = 1;
			// Any failure while building the navigation is logged, and loading still goes ahead
			// because loadCandidQuestion sits outside this try.
			ActionBar actionBar = getActionBar();
			ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(this, R.array.candid_question, android.R.layout.simple_spinner_dropdown_item);		
		    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		    actionBar.setListNavigationCallbacks( list , new ActionBar.OnNavigationListener() {
		        @Override
		        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		    		// With both counters at zero this branch is skipped; raising mNavCount would
		    		// make that many early callbacks be ignored before selections take effect.
		    		if (mNavInitializedCount < mNavCount) {
		    		    mNavInitializedCount++;
		    		} else {
		    		    selectedItem = itemPosition;
		    		    
		    		    if(selectedItem == 0){
		    		    	Intent i = new Intent().setClass(context, CandidQuestion.class);
		    		        startActivity(i);
		    		    }else if(selectedItem == 2){
		    		    	Intent i = new Intent().setClass(context, CandidQuestionComment.class);
		    		    	i.putExtra("CQ_questionId",	questionId);
		    		        startActivity(i);
		    		    }
		    		}
		 
		    		return true;
		        }
		    });
		    // Selecting index 1 fires the callback at once; because 1 matches neither branch, the
		    // screen stays where it is.
		    actionBar.setSelectedNavigationItem(selectedItem);
		}catch(Exception e){
			Log.e(CLASS_NAME + ".onCreate", "ERROR: " + e.toString());
		}
		
	    //load data
	    loadCandidQuestion();
	}
	
	//Page Methods =============================================================
		
	@Override
	public void updatePage(String resultString) {
		// cq is reset to a blank object first, so a Gson exception leaves that blank object rather
		// than an older question; if Gson returns null instead, updatePage() shows NO_DATA_MSG.
		cq = new _CandidQuestion();
		try{
			Type			objectType 		= new TypeToken<_CandidQuestion>() {}.getType();
			cq				=	new Gson().fromJson(resultString, objectType);
		}catch(Exception e){
			Log.e(CLASS_NAME + ".updatePage", "ERROR: " + e.toString());
		}
		
		updatePage();
	}
	
	public void updatePage(){
		
		// Hides the spinner turned on by makeApiCall; this also runs when updatePage() is called
		// again after a vote.
		setProgressBarIndeterminateVisibility(Boolean.FALSE);
		
		try{
			// Any exception while rendering, such as a missing field on the blank object, goes to
			// the catch and shows FAILOVER_MSG.
			if (cq == null) {
				failover(NO_DATA_MSG);
			}else{
				//display objects
				setContentView(R.layout.current_question);
				Typeface f = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
				
		        questionId	= cq.QuestionId;
		        
		        String	timeStamp 	= Utils.formatDate(cq.Published);
				String questionText = cq.QuestionText;
				String	credit 		= cq.QuestionCredit;	
				
				// For a question published today the label is "TODAY"; otherwise the last six
				// characters of the Utils.formatDate result are dropped before the label is
				// upper-cased.
				timeStamp = (Utils.isToday(cq.Published) == true) ? "TODAY" : timeStamp.substring(0, timeStamp.length()-6);
		        
		        TextView	tvDate			= (TextView) findViewById(R.id.date);
		        TextView	tvQuestionText	= (TextView) findViewById(R.id.questiontext);
		        TextView	tvCredit		= (TextView) findViewById(R.id.questioncredit); 
		        TextView	tvrankLabel		= (TextView) findViewById(R.id.rankGroupLabel);
		        TextView	tvmultiLabel	= (TextView) findViewById(R.id.checkboxGroupLabel);
		        TextView	tvradioLabel	= (TextView) findViewById(R.id.radioGroupLabel);
		        
		        tvradioLabel.setTypeface(f);
		        tvmultiLabel.setTypeface(f);
		        tvrankLabel.setTypeface(f);
		        tvDate.setTypeface(f);
		        
		        //display data
		        tvDate.setText(timeStamp.toUpperCase());
		        tvQuestionText.setText(questionText);
		        tvCredit.setText(credit);    
		        
		        //vote
		        if(cq.UserAnswered == true){
		        	displayAnswers();
		        }else if(userAnsweredLocally == true){
		        	displayAnswers();
		        }else if (cq.QuestionType.contentEquals("S")){
		        	displayRadioButtons();
		        }else if (cq.QuestionType.contentEquals("M")){
		        	displayCheckBoxes();
		        }else{
		        	displayDragAndDrop();
		        }
		        
		        //comment
		        if(cq.UserCommented == true){
		        	disableCommentLink();
		        }
			}
		}catch (Exception e) {
			failover(FAILOVER_MSG);
			Log.e(CLASS_NAME + ".updatePage", "ERROR: " + e.toString());	
		}		
	}
	
	//Leave Comment =========================================================================
	
	public void leaveComment(View view){
		 //move to CandidQuestionComment
		Intent i = new Intent().setClass(context, CandidQuestionComment.class);
		
		i.putExtra("CQ_questionId",	questionId);
		
		startActivity(i);
	}
	
	/**
	 * Keeps the link on screen but grey and not clickable, so its onClick no longer starts the
	 * comment screen.
	 */
	private	void disableCommentLink(){
        TextView tvComment      = (TextView) findViewById(R.id.leaveComment);
        tvComment.setText("You have commented on this question!");
        tvComment.setTextColor(Color.parseColor("#686868"));
        tvComment.setClickable(false);	
	}
	
	//Drag and Drop ======================================================================
	
	private	void	displayDragAndDrop(){
		try{
		    LinearLayout	rankGroup		= (LinearLayout) 		findViewById(R.id.rankGroup);
		    DynamicListView rankList 		= (DynamicListView) 	findViewById(R.id.rankList);
		    RelativeLayout	rankLabelGroup 	= (RelativeLayout) 		findViewById(R.id.rankLabelGroup);
	        
		    //get answers
			ArrayList<String> answerTexts	= new ArrayList<String>();
			// Only the answer texts go to the list; voteRankGroupSubmitted later maps each text
			// back to its id.
			for(_Answer ans : cq.Answers){
				answerTexts.add(ans.AnswerText);
			}
			
			//init adapter
			StableArrayAdapter adapter		= new StableArrayAdapter(this, R.layout.draglist_textview, answerTexts);
				
			//display view
			rankList.setItems(answerTexts);
			rankList.setAdapter(adapter);
			// setItems gives DynamicListView the same list the adapter shows, and the submit
			// handler reads the user's order back from mItems.
			rankList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				
			//display container
			rankLabelGroup.setVisibility(View.VISIBLE);
			rankGroup.setVisibility(View.VISIBLE);  
		}catch (Exception e) {
			failover(FAILOVER_MSG);
			Log.e(CLASS_NAME + ".dragAndDrop", "ERROR: " + e.toString());
		}	
	}
	
	public void voteRankGroupSubmitted(View view){
		try{
			DynamicListView 	rankList 				= (DynamicListView) 	findViewById(R.id.rankList);
			questionAnswerIds	=	new	ArrayList<Long>();
		
			//get answers in list order
			for(String answerText : rankList.mItems){
				for(_Answer ans : cq.Answers){
					if(answerText.equals(ans.AnswerText)){
						Long answerId	= ans.QuestionAnswerId;
						questionAnswerIds.add(answerId);
					}
				}
			}
			
			//hide save button
	        TextView        tvSaveBtn 	= (TextView)        findViewById(R.id.voteRankGroupBtn);
	        RelativeLayout 	rankLabelGroup 	= (RelativeLayout) 	findViewById(R.id.rankLabelGroup); 
	        
	        // These views disappear anyway when updatePage() calls setContentView; hiding them
	        // first covers the time before that.
	        rankLabelGroup.setVisibility(View.GONE);
	        tvSaveBtn.setVisibility(View.GONE);
	        
		   //send to server asynchronously
	        userAnsweredLocally	=	true;
	        // The vote is only queued here and is not awaited; with no network, sendAnswer sends
	        // nothing and shows no message, yet the thank-you toast still appears.
	        sendAnswer();
	        
	        //display results
	        updatePage();
	        
	        //notify	
	        Toast.makeText(getApplicationContext(), "Thanks for your vote", Toast.LENGTH_SHORT).show(); 
		}catch (Exception e) {
			failover(FAILOVER_MSG);
			Log.e(CLASS_NAME + ".voteRank", "ERROR: " + e.toString());
		}	

	}
	
	//Checkbox ========================================================================
	
	public void		voteCheckboxGroupSubmitted(View view){
		try{
			// Checkbox ids start at 100 in displayCheckBoxes, so Answers index i maps to id 100 +
			// i, e.g. the third answer is id 102; this holds only while cq.Answers keeps the order
			// it had when the boxes were built.
			Integer	cbId = 100;
			questionAnswerIds	=	new	ArrayList<Long>();
			
			for(_Answer ans : cq.Answers){
				 CheckBox  cb = (CheckBox) findViewById(cbId);
				 if(cb.isChecked()){
					Long answerId	= ans.QuestionAnswerId;
					questionAnswerIds.add(answerId);
				}
				cbId++;
			}
			
			//move to results if checked
			if(questionAnswerIds.size() > 0){
				//hide checkboxes
		        RelativeLayout	rbLabelGroup	= (RelativeLayout) 	findViewById(R.id.checkboxLabelGroup); 
		        rbLabelGroup.setVisibility(View.GONE);
				
				//send answer to server
			    userAnsweredLocally	=	true;
			    sendAnswer();
			    
		        //update results
		        updatePage();
		        
		        //notify	
		        Toast.makeText(getApplicationContext(), "Thanks for your vote", Toast.LENGTH_SHORT).show(); 
			}else{
				Toast.makeText(getApplicationContext(), "You must select an answer", Toast.LENGTH_SHORT).show(); 
			}
		}catch (Exception e) {
			failover(FAILOVER_MSG);
			Log.e(CLASS_NAME + ".voteRank", "ERROR: " + e.toString());
		}	

	}
	
	//Radio Buttons ========================================================================
	
	public void voteRadioGroupSubmitted(View view){
		try{
			// This null check is what makes a choice required, since no answer is preselected.
			if(questionAnswerId != null){
				//hide radio buttons
		        RelativeLayout	rbLabelGroup	= (RelativeLayout) 	findViewById(R.id.radioLabelGroup); 
		        rbLabelGroup.setVisibility(View.GONE);
		        
		        //notify	
		        Toast.makeText(getApplicationContext(), "Thanks for your vote", Toast.LENGTH_SHORT).show(); 
		        
		        //send answer to server
			    userAnsweredLocally	=	true;
			    sendAnswer();
			    
				//update results
				updatePage();
			}else{
				Toast.makeText(getApplicationContext(), "You must select an answer", Toast.LENGTH_SHORT).show(); 
			}
		}catch (Exception e) {
			failover(FAILOVER_MSG);
			Log.e(CLASS_NAME + ".voteSubmit", "ERROR: " + e.toString());
		}
	}
	
	private void displayCheckBoxes(){
		try{
			Integer 		cbId				= 100;
		    
		    LinearLayout	rbGroup			= (LinearLayout) 	findViewById(R.id.questionsCheckboxGroup);
		    RelativeLayout	rbLabelGroup	= (RelativeLayout) 	findViewById(R.id.checkboxLabelGroup); 
		    
		    //display all answers
		    for(_Answer ans : cq.Answers){
		    	
		    	// Ids go up by one for each answer, in the same order the vote handler reads them
		    	// back.
		    	CheckBox cb = new CheckBox(this);
		    	cb.setId(cbId);
		    	cb.setText(ans.AnswerText);
		    	
		    	//inc id
		    	cbId++;
		    	rbGroup.addView(cb);
		    }
		    
		    //display container
		    rbLabelGroup.setVisibility(View.VISIBLE);
		    rbGroup.setVisibility(View.VISIBLE);    
		}catch (Exception e) {
			failover(FAILOVER_MSG);
			Log.e(CLASS_NAME + ".displayChecks", "ERROR: " + e.toString());
		}
	}
	
	private void displayRadioButtons(){
		try{
		    RadioGroup		rbGroup			= (RadioGroup) 		findViewById(R.id.questionsRadioGroup);
		    RelativeLayout	rbLabelGroup	= (RelativeLayout) 	findViewById(R.id.radioLabelGroup); 
		    
		    View.OnClickListener radio_listener 		= new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	RadioButton rb = (RadioButton) v;
		        	// The tag is the boxed QuestionAnswerId set below, so each tap overwrites the
		        	// single chosen id.
		        	questionAnswerId	 	= 	(Long)rb.getTag();
		        }
		    };
		    
		    //display all answers
		    for(_Answer ans : cq.Answers){
		    	RadioButton rb = new RadioButton(this);
		    	rb.setTag(Long.valueOf(ans.QuestionAnswerId));
		    	rb.setText(ans.AnswerText);
		    	rb.setOnClickListener(radio_listener);
		        rbGroup.addView(rb);
		    }
	        
		    //display container
		    rbLabelGroup.setVisibility(View.VISIBLE);
		    rbGroup.setVisibility(View.VISIBLE);
		}catch (Exception e) {
			failover(FAILOVER_MSG);
			Log.e(CLASS_NAME + ".displayRadios", "ERROR: " + e.toString());
		}	
	}
	
	//endpoint - Submit Answer ==========================================================================
	
	private void sendAnswer() {
    	try{
			String requestJSON 	= formulateRequestJSON();
			// The endpoint URL joins a base API string resource and a path resource.
			String url 			= getResources().getString(R.string.API_duapp4) + getResources().getString(R.string.API_CandidQuestionCurrentQuestionSubmitAnswer_URI);
			NetworkInfo ni 		= ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			 
			// Without a connected network the vote is skipped silently and only the local flag
			// marks the question as answered.
			if(ni != null && ni.getState() == NetworkInfo.State.CONNECTED){			
				//instantiate async class
				PutRequest request		    = new PutRequest();
				  
				//set params  
				request.requestJSON        	= requestJSON;
				
				//execute async
				request.execute(url);  			
			}
    	}catch (Exception e) {
			failover(FAILOVER_MSG);
			Log.e(CLASS_NAME + ".sendAnswer", "ERROR: " + e.toString());
    	}	
	}
	
	private String formulateRequestJSON(){
		// Example for a ranking question with ids 7 then 9 and questionId 42:
		// {"AnswerDetails":[{"QuestionAnswerId":7, "RankOrder": 1},{"QuestionAnswerId":9,
		// "RankOrder": 2}],"QuestionId":42}; type "M" writes RankOrder 0 for every entry.
		String json = "{\"AnswerDetails\":[";
		int		rankOrder	= 1;
		
		try{
			if(cq.QuestionType.equals("S")){
				// A single-choice question writes one entry from questionAnswerId and ignores
				// questionAnswerIds.
				json	+= "{\"QuestionAnswerId\":" + questionAnswerId + ", \"RankOrder\": 0}";
			}else{
				for(Long qaId : questionAnswerIds){
					if(cq.QuestionType.equals("M")){
						json += "{\"QuestionAnswerId\":" + qaId + ", \"RankOrder\": 0},";
					}else{
						json += "{\"QuestionAnswerId\":" + qaId + ", \"RankOrder\": " + rankOrder + "},";
					}
					rankOrder++;
				}
				//drop the trailing comma
				json = json.substring(0, json.length() - 1);
			}
		}catch (Exception e) {
			Log.e(CLASS_NAME + ".formulateJSON", e.toString());
		}

	    // The closing part is added outside the try, so the method returns a JSON string even if
	    // building the entries threw.
	    json += "],\"QuestionId\":" + questionId + "}";
		
		return	json;
	}

    //endpoint - Current Question =========================================================================
	
	private void displayAnswers(){
		
    	try{
	    	TextView	tvAnswers		= (TextView) findViewById(R.id.questionAnswers);		
	    	String		ansList			= "";
	    	
			//display all answers	    		
			for(_Answer ans : cq.Answers){
				// Ratings shorter than four characters get two leading spaces to roughly line up,
				// e.g. "5.0" becomes "  5.0" while "12.5" is left as is.
				String	rating = Double.valueOf(ans.Rating).toString();
				
				if(rating.length() < 4){
					rating = "  " + rating;
				}
				
				// A nonzero AvgRank marks a ranking result and prints the rank in place of the
				// percentage.
				if(ans.AvgRank	!= 0){
					ansList = ansList + ans.AvgRank + "         " + ans.AnswerText + "\n"; 
				}else{
					ansList = ansList + rating + "%    " + ans.AnswerText + "\n"; 
				}
			}
			ansList	+= "\nYou have voted on this question!";

			//set text
			tvAnswers.setText(ansList);
			
			//show container
			tvAnswers.setVisibility(View.VISIBLE);
    	}catch (Exception e) {
			failover(FAILOVER_MSG);
			Log.e(CLASS_NAME + ".answers", "ERROR: " + e.toString());
    	} 	
	}

	
	public void loadCandidQuestion()
	{
			makeApiCall(); 
	}
	
	public void makeApiCall()
	{
		try{
			NetworkInfo ni = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// The spinner is switched on only when a request actually starts; updatePage()
			// switches it off again.
			if(ni != null && ni.getState() == NetworkInfo.State.CONNECTED){	
				//get inputs
				String urls	=	getResources().getString(R.string.API_duapp4) + getResources().getString(R.string.API_CandidQuestionCurrentQuestion_URI);
				
				AuthGetRequest request = new AuthGetRequest();
				request.execute(urls);	
				
				setProgressBarIndeterminateVisibility(Boolean.TRUE);
			}else{
				setProgressBarIndeterminateVisibility(Boolean.FALSE);
				failover(getResources().getString(R.string.failover_network));
			}
		}catch(Exception	e){
			failover(FAILOVER_MSG);
			Log.e(CLASS_NAME + ".makeApiCall", "ERROR: " + e.toString());
		}
	}


	@Override
	public void onBackPressed() {
		try{
			// Back always opens GuestDashboard; super.onBackPressed is not called.
			Intent i = new Intent().setClass(this, GuestDashboard.class);
			startActivity(i);
		}catch (Exception e) {
			Log.e(CLASS_NAME + ".onBackPressed", "ERROR: " + e.toString());
		}
	}
	
	//async classes ================================================================================================
	
	protected class PutRequest extends AsyncTask<String, Void, String>{
		
        /**
         * Connecting may take at most 3 seconds, while reading data and waiting for a pooled
         * connection may each take up to 30 seconds.
         */
        private static final int REGISTRATION_TIMEOUT 			= 3 * 1000;
        private static final int WAIT_TIMEOUT 					= 30 * 1000;
        public String 			requestJSON;
        private	Long			questionAnswerId;
        private Long			questionId;
        private	String			responseMessage	= "";
        
		
		@Override
		protected String doInBackground(String...params) {
			//make api call asynchronously
			try{
				HttpResponse 	authResponse;
		        StatusLine    	authResponseStatus;
		        
			    //loop (for running multiple requests)
			    for(String url : params){
									
					// A new client is made for each URL and shut down at the end of the loop.
					HttpClient   httpClient      		= new DefaultHttpClient();
			        HttpParams   httpParameters  		= httpClient.getParams();
			        HttpConnectionParams.setConnectionTimeout( httpParameters, REGISTRATION_TIMEOUT );
			        
			        // Set the default socket timeout for being sent data (in ms) to use once a connection is established.
			        HttpConnectionParams.setSoTimeout( httpParameters, WAIT_TIMEOUT );
			        ConnManagerParams.setTimeout( httpParameters, WAIT_TIMEOUT );
			        
		        	SharedPreferences prefs       		= getSharedPreferences( "d1ma3", MODE_PRIVATE); 
		        
				    //read stored values
				    String	username       	  = prefs.getString("user", "");
				    // The user name and auth key come from the same "d1ma3" preferences; both
				    // default to an empty string when they are missing.
				    String 	authKey         	  = prefs.getString("authKey", "");
				    String 	encryptedMessage	  = "";
		
				    String	date			= Utils.getUTCdatetimeAsString();	
				    // The signature covers the URL plus the current UTC timestamp, and that same
				    // timestamp goes into the header so the receiver can recompute the hash.
				    String	dataToEncrypt	= url + date;
				
				    //get hashed string		           
				    encryptedMessage		= Utils.generateHash(authKey, dataToEncrypt).replace("\n", "");
				    
				    //formulate auth param
				    String	authParam	= username + ":" + encryptedMessage + ":" + date;
				    
				    //assign request type
					HttpPost	httpPost        = new HttpPost( url );
					
				    // Set our headers on the request.
				    httpPost.setHeader("Accept", 		"application/json" );
				    // Authorization has the form username:hash:date, with newlines removed from
				    // the hash first.
				    httpPost.setHeader("Authorization", authParam );
				    // The request goes out as an HTTP POST, and this header asks the server to
				    // treat it as a PUT.
				    httpPost.setHeader("X-Http-Method-Override", "PUT");
				    
				    //encode params
				    StringEntity		s;
				    
					try {
						s = new StringEntity(requestJSON);
					} catch (Exception e) {
						s	= null;
						Log.e(CLASS_NAME + ".AuthRequest", e.toString());
					}
				    
				    s.setContentEncoding("UTF-8");
				    s.setContentType("application/json");
		
				    httpPost.setEntity(s);
			        
			        //SEND REQUEST
			        authResponse = httpClient.execute( httpPost );
				    
				    authResponseStatus = authResponse.getStatusLine();
			
			        // Only status 200 has its body read into responseMessage; other statuses are
			        // logged and their content stream is closed.
			        if ( authResponseStatus.getStatusCode() == 200 ) {
			            ByteArrayOutputStream out = new ByteArrayOutputStream();
			            authResponse.getEntity().writeTo(out);
			            out.close();
	
			            // Now see what is in there
			            responseMessage 				= out.toString();
			            
			        } else {  // the PUT failed
			            Log.e("CurrentCQ.AuthRequest","Could not retreive data: " + authResponseStatus.getReasonPhrase());
			            authResponse.getEntity().getContent().close();
			        }		        
			        httpClient.getConnectionManager().shutdown();
			    }
			}catch(Exception	e){
				Log.e(CLASS_NAME + ".PutRequest", e.toString());
			}
			
			// Always returns null, so onPostExecute receives null and the UI is not updated from
			// the response.
			return	null;
		}

		@Override
		protected void onPostExecute(final String result) {

		}
	}
}
