/*
 * Shows recent athletic events as a column of score rows grouped under date headers. onCreate logs
 * an analytics event and calls loadScores, which reads a Kryo-serialized _AthleticEvents cache
 * from the app files directory. A present, unexpired cache is drawn at once; an expired one is
 * drawn while a network request is started; a missing one only starts the request.
 * updatePage(String) parses a JSON response, stamps the refresh time and rewrites the same cache
 * file before drawing through updatePage(_AthleticEvents).
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._AthleticEvent;
import edu.garvotor.d1ma3.Models._AthleticEvents;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AthleticScores extends D1Activity
{
	public final static String CLASS_NAME = "AthScores";
	public final static String ACTIVITY_NAME = "Athletic Scores";
	public final static String REQUEST_TYPE = "GET";
	private static final String FAILOVER_MSG = "Could not load Athletic Scores";
	private static final String NO_DATA_MSG = "Could not find recent Athletic Scores";
	private FirebaseAnalytics mFirebaseAnalytics;
	Context c = this;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle1 = new Bundle();
		bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.athletic_scores_en) );
		bundle1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
		mFirebaseAnalytics.logEvent("select_content", bundle1);

		// Load athletic scores.	
		loadScores();		
	}
	
	/**
	 * Returns null when the cache file is missing or cannot be read; the exception is only logged,
	 * and loadScores treats null as having no cache.
	 */
	public _AthleticEvents getScores()
	{
		Kryo kryo = new Kryo();
		// No separator is added between the directory and the resource string, so it is this same
		// expression in deserializeAthleticScores that keeps reads and writes on one file.
		String filename = getFilesDir() + getResources().getString(R.string.athleticScores);
		_AthleticEvents coreData = null;

		try
		{
			Input input = new Input(new FileInputStream(filename));
			try
			{
				coreData = kryo.readObject(input, _AthleticEvents.class);
			}
			finally
			{
				// Closing in finally releases the stream even when readObject throws.
				input.close();
			}
		}
		catch(Exception ex)
		{
			Log.e(CLASS_NAME + ".getScores()", "ERROR: " + ex.toString());
		}

		return coreData;
	}
	
	/*********************************************************
     * Method to load the scores.                            *
     ********************************************************/
	public void loadScores()
	{
		// Get the core data from local storage.
		_AthleticEvents data = getScores();

		if (data != null)
		{
			// Is the cache expired?
			int cacheExpiration = Integer.parseInt(getString(R.string.news_cache_policy));

			// LastRefreshed holds the epoch milliseconds written by deserializeAthleticScores, and
			// the limit comes from the shared news cache policy resource.
			if (Utils.isCacheExpired(data.LastRefreshed, cacheExpiration))
			{
				// Cache is expired. Refresh the data.
				makeApiCall();
				// makeApiCall has already shown the spinner, but updatePage hides it, so the next
				// two lines turn it back on when a connection exists, while the refresh is
				// pending.
				updatePage(data);
				NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				setProgressBarIndeterminateVisibility(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
			}
			else
			{
				// Cache is good! Load the old data.
				updatePage(data);
			}
		}
		else
		{
			// There was no data. Make a fresh call.
			makeApiCall();
		}
	}
	
	/********************************************************
     * Handler to assemble the API call.                    *
     ********************************************************/
	public void makeApiCall()
	{
		// Check for valid network connection.              
 		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
 		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

 		// A null NetworkInfo means no active network; only the CONNECTED state counts as online.
 		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) 
 		{        			
 	   	    // Build the API connection features.
 			String[] params = new String[1];
 			// The request URL is the base API resource joined directly with the scores URI.
 			params[0] = getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_AthleticScores_URI);

 			// Make the api call.           	            
 	   	    AuthGetRequest scoresGET= new AuthGetRequest();		        
 	   	    scoresGET.execute(params);
 		 	setProgressBarIndeterminateVisibility(true);
 		}
 		else
 		{   		
 			// When offline, the spinner is hidden and the network failover message is shown; no
 			// cached data is drawn on this path.
 			setProgressBarIndeterminateVisibility(false);
            failover(getResources().getString(R.string.failover_network));
 		}
	}
	
	/*********************************************************
     * Method to deserialize JSON returned by api call.     *
     * @param jsonData - the JSON string from the response. *
     ********************************************************/
	private _AthleticEvents deserializeAthleticScores(String jsonData)
	{		
		// Created before the try, so a parse or write failure still returns this object with only
		// the fields set before the exception.
		_AthleticEvents scores = new _AthleticEvents();

		try
		{	
			// Deserialize the JSON data and set to the feed object.
			Type type = new TypeToken<_AthleticEvent[]>() {}.getType();
			// The response's top level is a JSON array of events, wrapped here into the Data
			// field.
			scores.Data = new Gson().fromJson(jsonData, type); 
			scores.LastRefreshed = Calendar.getInstance().getTimeInMillis();

			Kryo kryo = new Kryo();
			kryo.register(_AthleticEvents.class);

			String filename = getFilesDir() + getResources().getString(R.string.athleticScores);
			Output output = new Output(new FileOutputStream(filename));				
			try
			{
				kryo.writeObject(output, scores);
			}
			finally
			{
				// Closing the Kryo Output flushes its buffer; without it the cache file could be
				// left incomplete.
				output.close();
			}
		}
		catch(Exception ex)
		{
			Log.e(CLASS_NAME + ".deserialize", "ERROR: " + ex.toString());
		}
		return scores;
	}
	
	@Override
	public void updatePage(String jsonData)
    {  
		// Deserializing also rewrites the cache file as a side effect before the page is drawn.
		_AthleticEvents scores = deserializeAthleticScores(jsonData);
		
		updatePage(scores);
    }
	
	/***********************************************************
     * Method to update the page with fetched data.          *
     * @param data - the feed data from storage or api call. *
     **********************************************************/
	public void updatePage(_AthleticEvents data)
	{
		// Every path through this method ends a load, so the spinner is hidden first.
		setProgressBarIndeterminateVisibility(false);

		try
		{			
			// Create linear layout.
			int margin = (int) (10 * this.getResources().getDisplayMetrics().density + 0.5f);	
			LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
			rowParams.setMargins(margin, 0, margin, 0);
			LayoutParams dtParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
			dtParams.setMargins(margin, margin, margin, 0);

			// Setting the content view again replaces the old layout, so a redraw after a refresh
			// does not append to earlier rows.
			setContentView(R.layout.athletic_events);
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.athleticEventsRoot);
			LinearLayout innerLinearLayout = new LinearLayout(this);
			innerLinearLayout.setOrientation(LinearLayout.VERTICAL);

			Typeface preferredTF = Typeface.createFromAsset(getAssets(),"fonts/futura_dem.otf");
			// Starting empty guarantees the first event always gets a date header.
			String lastDate = "";			
			
			// Make sure there is data.
			if (data.Data.length > 0 )
			{				
				// Loop on event objects.
				for (_AthleticEvent event : data.Data )
				{
					// Add a date header if necessary.					
					TextView dateHeader = new TextView(this);
					String dateStr = Utils.formatDate(event.eventDate);
					// Consecutive events on the same formatted date share one header; this loop
					// does not sort events, so a date that reappears later gets a second header.
					if (!dateStr.contains(lastDate) || lastDate.length() == 0)
					{						
						dateHeader.setTypeface(preferredTF);
						// Events dated today show TODAY; otherwise the last six characters of the
						// formatted date are dropped, and a shorter string would throw and end in
						// the failover message.
						String dtText = Utils.isToday(event.eventDate) ? "TODAY" : dateStr.substring(0, dateStr.length() - 6);
						dateHeader.setText(dtText.toUpperCase());
						dateHeader.setTextColor(Color.parseColor("#686868"));
						dateHeader.setTextSize(14);
						dateHeader.setLayoutParams(dtParams);
						innerLinearLayout.addView(dateHeader);
					}
					
					// Create a listview item to display the event.
					ListView gameList = new ListView(this);
					
					HashMap<String, String> hm = new HashMap<String,String>();
				    ArrayList<HashMap<String, String>> gameRows = new ArrayList<HashMap<String, String>>();
				    SimpleAdapter listAdapter;	
				    
				    String team1ScoreTxt, team2ScoreTxt, team1Txt, team2Txt;				   
    				String time = event.eventTime;
    				String awayTeam = event.awayTeam;
    				String homeTeam = event.homeTeam;
    				String awayScore = event.awayScore;
    				String homeScore = event.homeScore;
    				   
				    // Adjust scores to account for different width digits.
				    if(awayScore.length() > 0 && Double.parseDouble(awayScore) < 10.0)
				    {					    	
				    	awayScore = "    " + awayScore;
				    }
				    else if(awayScore.length() > 0 && Double.parseDouble(awayScore) < 100)
				    {
				    	awayScore = "  " + awayScore;
				    }					    
				    
				    if (homeScore.length() > 0 && Double.parseDouble(homeScore) < 10.0)
				    {
				    	homeScore = "    " + homeScore;
				    }
				    else if (homeScore.length() > 0 && Double.parseDouble(homeScore) < 100)
				    {
				    	homeScore = "  " + homeScore;
				    }					    
				    
				    // If our home team is present, populate the team values accordingly.
	    			if (awayTeam.contains("Drexel"))
	    			{
	    				String[] from = new String[] {"team1Score", "team1", "team2Score", "team2", "location"};
		    			int[] to = new int[] {R.id.team1Score, R.id.team1, R.id.team2Score, R.id.team2, R.id.location};
		    			listAdapter = new SimpleAdapter(this, gameRows, R.layout.athletic_score_row_home, from, to);	    					
		    			team1ScoreTxt = awayScore;

		    			team1Txt = event.eventSport;
		    			
		    			team2ScoreTxt = homeScore;
		    			team2Txt = homeTeam;
		    			if (event.rankScore.length() > 0)
		    			{
		    				team2Txt = event.rankScore;
		    			}
	    			}
	    			else
	    			{			    				
		    			String[] from = new String[] {"team1Score", "team1", "team2Score", "team2", "location"};
		    			int[] to = new int[] {R.id.team1Score, R.id.team1, R.id.team2Score, R.id.team2, R.id.location};
		    			listAdapter = new SimpleAdapter(this, gameRows, R.layout.athletic_score_row_away, from, to);	    					
		    			team1ScoreTxt = awayScore;

		    			team1Txt = awayTeam;
		    			if (event.rankScore.length() > 0)
		    			{
		    				team1Txt = event.rankScore;
		    			}
		    			team2ScoreTxt = homeScore;

		    			team2Txt = event.eventSport;
	    			}
	    			
	    			// Both time and location must be non-empty, for example "7:00 PM" and "Main
	    			// Gym" give "7:00 PM @ Main Gym"; otherwise a fixed notice is shown.
	    			String time_loc = (time.length() > 0 && event.eventLocation.length() > 0) ? event.eventTime + " @ " + event.eventLocation : "No time or location information available";
				    
				    gameList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				    gameList.setBackgroundColor(Color.WHITE);
				    gameList.setAdapter(listAdapter);	
				    hm.put("team1Score", team1ScoreTxt);
				    hm.put("team2Score", team2ScoreTxt);
				    hm.put("team1", team1Txt);
				    hm.put("team2", team2Txt);
				    hm.put("location", time_loc);
				    gameRows.add(hm);	
				    
				    // Replaces the MATCH_PARENT params set above, so each row uses wrap-content
				    // size with side margins only.
				    gameList.setLayoutParams(rowParams);
				    // A transparent selector keeps taps from highlighting the row.
				    gameList.setSelector(android.R.color.transparent);
				    
					innerLinearLayout.addView(gameList);
					
	    			// Remembered for the header check on the next event.
	    			lastDate = Utils.formatDate(event.eventDate);
				}
				
				// Add content to activity.
				linearLayout.addView(innerLinearLayout);									
			}
			else
			{
				// An empty array shows the no-data message instead of a blank page.
				failover(NO_DATA_MSG);
			}
		}
		catch(Exception ex)
		{
			Log.e(CLASS_NAME + ".updatePage", "ERROR: " + ex.toString());
		    failover(FAILOVER_MSG);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back starts the dashboard with a new intent instead of the default back behaviour; this
		// activity is not finished here.
		try
		{
			Intent theIntent = new Intent().setClass(this, GuestDashboard.class);
        	startActivity(theIntent);
		}
		catch(Exception ex)
		{
			Log.e(CLASS_NAME + ".onBackPressed", "ERROR: " + ex.toString());
		}
	}
}
