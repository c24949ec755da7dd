/*
 * Shows the list of candid questions with their answers and comments. It first reads a
 * Kryo-serialized copy from app storage and calls the API when that copy is missing or older than
 * a threshold. onCreate logs an analytics event, sets up the action-bar list navigation (entry 1
 * opens CurrentQuestion for signed-in users) and then calls loadCandidQuestion. The String
 * overload of updatePage, which overrides the parent's, turns a JSON response into a
 * _CandidQuestions with Gson, writes it back to the cache file and passes it to the drawing
 * overload. The drawing overload groups questions under date headers and gives each question its
 * own one-row ListView.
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
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._Answer;
import edu.garvotor.d1ma3.Models._CandidQuestion;
import edu.garvotor.d1ma3.Models._CandidQuestions;
import edu.garvotor.d1ma3.Models._Comment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CandidQuestion extends D1Activity {

    public static final String ACTIVITY_NAME = "Candid Question";
    /**
     * Used as the prefix of every log tag in this class, followed by the method name.
     */
    public static final String CLASS_NAME = "CQ";
    public static final String REQUEST_TYPE = "GET";

    private final String FAILOVER_MSG = "Could not load Candid Question";
    private final String NO_DATA_MSG = "Could not find Candid Question data";
    private Context context = this;
    /**
     * The navigation listener ignores callbacks while mNavInitializedCount is below mNavCount.
     * Both start at 0, so no callback is skipped.
     */
    private int mNavCount = 0;
    private int mNavInitializedCount = 0;
    /**
     * Index of the action-bar entry last acted on. It starts at 0, and onCreate selects that entry
     * before any load.
     */
    private int selectedItem;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Analytics SELECT_CONTENT event recorded once per onCreate, with the localized candid
        // question title as item name.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.candid_question_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Set up list navigation in the action bar.
        final ActionBar actionBar = getActionBar();
        // The entries of the candid_question string array fill the drop-down, so their order
        // decides what itemPosition 1 refers to below.
        ArrayAdapter<CharSequence> list = ArrayAdapter
                .createFromResource(this, R.array.candid_question,
                        android.R.layout.simple_spinner_dropdown_item);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        actionBar.setListNavigationCallbacks(list,
                new ActionBar.OnNavigationListener() {
                    @Override
                    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

                        // With both counters at 0, 0 < 0 is false, so even the selection set
                        // programmatically at the end of onCreate is handled as a real choice.
                        if (mNavInitializedCount < mNavCount) {
                            mNavInitializedCount++;
                        } else {
                            selectedItem = itemPosition;
                            // Only position 1 leads anywhere. Position 0 is this page and needs no
                            // action.
                            if (selectedItem == 1) {
                                // An empty user string counts as signed out.
                                if (user.length() > 0) {
                                    //Go to the Current Question page
                                    Intent cqStartIntent = new Intent().setClass(
                                            context, CurrentQuestion.class);

                                    startActivity(cqStartIntent);
                                } else {
                                    //cancel navigation
                                    selectedItem = 0;
                                    // Puts the drop-down back on entry 0 so the bar does not show
                                    // an entry the user was refused.
                                    actionBar.setSelectedNavigationItem(selectedItem);
                                    Toast.makeText(getApplicationContext(), "Sign in to vote", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // Returning true reports the navigation event as handled.
                        return true;
                    }
                });
        actionBar.setSelectedNavigationItem(selectedItem);

        // Loading runs after navigation is set up because updatePage replaces the content view.
        loadCandidQuestion();
    }

    /**
     * Reads the cached listing from the file whose path is the files directory joined directly to
     * the candidQuestion resource string, with no separator added. Any failure, including a
     * missing file on first run, is logged, and the method returns null, which loadCandidQuestion
     * treats as no cache.
     */
    public _CandidQuestions getCandidQuestion() {
        Kryo kryo = new Kryo();
        _CandidQuestions candidQ = null;
        Input input = null;
        String file = getFilesDir() + getResources().getString(R.string.candidQuestion);

        try {
            input = new Input(new FileInputStream(file));
            candidQ = kryo.readObject(input, _CandidQuestions.class);
            input.close();
            return candidQ;
        } catch (Exception e) {
            Log.e(CLASS_NAME + ".getCandidQuestion()", "ERROR: " + e.toString());
            // Closes the input on failure too, because the return below skips the normal close.
            if (input != null) input.close();
            return candidQ;
        }
    }

    /**
     * Picks between cache and network. With a cache, the page is drawn from it straight away, and
     * a refresh is also started when Utils.isCacheExpired reports the stored LastRefreshed as
     * stale for the threshold. Without a cache, only the API call is made. Exceptions are logged
     * and leave the page as it was.
     */
    public void loadCandidQuestion() {
        try {
            _CandidQuestions candidQ = getCandidQuestion();

            if (candidQ != null) {
                // The threshold is in milliseconds. A non-numeric resource throws here, is caught
                // below, and nothing is drawn.
                int cacheLifetimeMs = Integer.parseInt(getString(R.string.news_cache_policy));

                if (Utils.isCacheExpired(candidQ.LastRefreshed, cacheLifetimeMs))
                {
                    Log.d(CLASS_NAME + ".loadCandidQuestion", "cached version expired: display cached version and get new data");

                    // The request starts before the stale data is drawn, and the fresh response
                    // later redraws the page.
                    makeApiCall();
                    updatePage(candidQ);
                    // updatePage(candidQ) hides the progress indicator, so it is shown again here
                    // while a connected request is still running.
                    NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    setProgressBarIndeterminateVisibility(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
                } else {
                    Log.d(CLASS_NAME + ".loadCandidQuestion", "cached version NOT expired: display cached version");

                    updatePage(candidQ);
                }
            } else {
                //first call from device or device storage cleared
                makeApiCall();
            }
        } catch (Exception e) {
            Log.e(CLASS_NAME + ".loadCandidQuestion", "ERROR: " + e.toString());
        }
    }

    /**
     * Requests the listing only when the active network is connected. Otherwise it hides the
     * indicator and shows the network failover message, so nothing is fetched.
     */
    public void makeApiCall() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            // The URL is the base API resource joined directly to the candid question URI, wrapped
            // in an array because execute takes varargs.
            String[] stringURL = {getResources().getString(R.string.API_duapp4) + getResources().getString(R.string.API_CandidQuestion_URI)};

            AuthGetRequest req = new AuthGetRequest();
            req.execute(stringURL);

            //start loading animation
            setProgressBarIndeterminateVisibility(Boolean.TRUE);
        } else {
            //stop loading animation
            setProgressBarIndeterminateVisibility(Boolean.FALSE);

            failover(getResources().getString(R.string.failover_network));
        }
    }

    /**
     * Parses the JSON array into listing.Data and, for a non-empty response, stamps LastRefreshed
     * with the current time in milliseconds and writes the listing to the cache file. The listing
     * is returned even after an exception, so Data may be null and updatePage then shows
     * NO_DATA_MSG.
     */
    private _CandidQuestions deserializeCandidQuestion(String response) {
        _CandidQuestions listing = new _CandidQuestions();
        _CandidQuestion[] listItems;
        Output output = null;

        try {
            Type listType = new TypeToken<_CandidQuestion[]>() {}.getType();
            listItems = new Gson().fromJson(response, listType);
            listing.Data  = listItems;

            //update timestamp
            if (response.length() > 0)
            {
                listing.LastRefreshed = Calendar.getInstance().getTimeInMillis();

                Kryo kryo = new Kryo();
                // Registers the listing class with Kryo before writing the object.
                kryo.register(_CandidQuestions.class);

                String file = getFilesDir() + getResources().getString(R.string.candidQuestion);
                output = new Output(new FileOutputStream(file));
                kryo.writeObject(output, listing);
                output.close();
            }

            return listing;
        } catch (Exception e) {
            Log.e(CLASS_NAME + ".deserialize", "ERROR: " + e.toString());
            if (output != null) {
                try {
                    output.getOutputStream().close();
                } catch (Exception closeError) {
                    Log.e(CLASS_NAME + ".deserialize", "ERROR: " + closeError.toString());
                }
                // The output was opened, so the file may be half written. Deleting it makes the
                // next getCandidQuestion find no cache instead of reading a broken one.
                new File(getFilesDir() + getResources().getString(R.string.candidQuestion)).delete();
            }
            return listing;
        }
    }

    /**
     * Entry point for a raw JSON response: deserialize, cache, then draw through the overload
     * below.
     */
    @Override
    public void updatePage(String response) {
        try {
        _CandidQuestions listing = deserializeCandidQuestion(response);

        updatePage(listing);
        }
        catch (Exception e) {
            Log.e(CLASS_NAME + ".updatePage", "ERROR: " + e.toString());
        }
    }

    /**
     * Rebuilds the whole page from the listing. setContentView runs again on every call, so
     * drawing the cache and then fresh data replaces the content rather than adding to it. A null
     * Data shows NO_DATA_MSG, and any exception while drawing shows FAILOVER_MSG.
     */
    public void updatePage(_CandidQuestions listing) {
        //stop loading animation
        setProgressBarIndeterminateVisibility(Boolean.FALSE);

        try {
            if (listing.Data != null) {
                setContentView(R.layout.candid_question);
                LinearLayout rootLayout = (LinearLayout) findViewById(R.id.cqRoot);
                // Converts 10 dp to pixels with rounding. Density 2.0 gives 20.5 and casts to 20,
                // and density 1.5 gives 15.5 and casts to 15.
                int paddingTopAndLeft = (int) ((10 * getResources().getDisplayMetrics().density) + 0.5f);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowParams.setMargins(paddingTopAndLeft, 0, paddingTopAndLeft, 0);
                LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                commentParams.setMargins(paddingTopAndLeft, 0, paddingTopAndLeft, paddingTopAndLeft);
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                headerParams.setMargins(paddingTopAndLeft, paddingTopAndLeft, paddingTopAndLeft, 0);
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/futura_dem.otf");
                SharedPreferences appData = getSharedPreferences("d1ma3", 0);
                // Comma-separated ids of questions this user has commented on.
                // CandidQuestionComment puts a comma before each id, so ",12,15" splits into "",
                // "12" and "15".
                String[] commentedQuestionList = appData.getString(user + "_CQ_commented", "").split(",");
                // Starting empty forces a header above the first question.
                String lastPublishDate = "";

                _CandidQuestion[] items = listing.Data;

                for (_CandidQuestion _listItem : items) {
                    TextView parTextView = new TextView(this);
                    String publishDate = Utils.formatDate(_listItem.Published);

                    // A header is added whenever the formatted date differs from the previous
                    // item's date. Adjacent questions from the same date share one header, while a
                    // date that recurs after a different one gets a new header.
                    if (!publishDate.contains(lastPublishDate) || lastPublishDate.length() == 0) {
                        //If the publish date is the current date, the header will display "TODAY"
                        parTextView.setTypeface(typeFace);

                        String longDate;

                        if (Utils.isToday(_listItem.Published)) {
                             longDate = "TODAY";
                        }else {
                             // Non-today headers drop the last six characters of the formatted
                             // date string.
                             longDate = publishDate.substring(0, publishDate.length() - 6);
                        }

                        parTextView.setText(longDate.toUpperCase());
                        parTextView.setTextColor(Color.parseColor("#686868"));
                        parTextView.setTextSize(14);
                        parTextView.setLayoutParams(headerParams);
                        layout.addView(parTextView);
                    }

                    // Each question gets its own ListView backed by a one-row SimpleAdapter. The
                    // three keys map to the three text views of the candidquestion_row layout.
                    ListView lView = new ListView(this);
                    HashMap<String, String> item = new HashMap<String, String>();
                    List<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
                    SimpleAdapter items2 = new SimpleAdapter(this, itemList,
                            R.layout.candidquestion_row, new String[]{"questiontext", "questioncredit", "answers"}, new int[]{
                            R.id.questiontext, R.id.questioncredit, R.id.answers});

                    lView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    lView.setBackgroundColor(Color.WHITE);
                    lView.setAdapter(items2);
                    item.put("questiontext", _listItem.QuestionText);
                    item.put("questioncredit", "Question by " + _listItem.QuestionCredit);

                    _Answer[] answers = _listItem.Answers;
                    String answerText = "";

                    //add the number of votes each answer has received
                    for (_Answer answer : answers) {
                        // Pads short ratings so the columns line up. For example, 7.5 becomes "
                        // 7.5", while 42.5 stays as it is.
                        String rating = Double.valueOf(answer.Rating).toString();
                        String decodedAnswer = Utils.stripChars(answer.AnswerText);

                        if (rating.length() < 4) rating = "  " + rating;

                        //show 0 ranking values as a % or a Rank score 
                        answerText += answer.AvgRank != 0 ? answer.AvgRank + "         " + decodedAnswer + "\n" : rating + "%    " + decodedAnswer + "\n";
                    }

                    //has comments - get only +mojo comments
                    int comments = _listItem.Comments.length;

                    if (comments > 0) {
                        _Comment[] commentList = _listItem.Comments;
                        String comment = "";

                        //display comments
                        for (_Comment _comment : commentList) {
                            Long mojo = _comment.Mojo;

                            //only display comments with positive mojo
                            if (mojo > 0 && _comment.ObsceneLevel < 1) {
                                // Formats the score: Mojo 5 gives "+5" plus five spaces, and Mojo
                                // 12 gives "+12" plus three spaces, so the comment texts start in
                                // the same column.
                                if (_comment.Mojo > 0) comment += "+";

                                comment += _comment.Mojo;

                                if (mojo < 10) {
                                    comment += "  ";
                                }
                                comment += "   " + Utils.stripChars(_comment.CommentText).replaceAll("\n", "") + " (" + _comment.UserId + ")\n";
                            }
                        }

                        if (comment.length() > 0) {
                            answerText += "\n" + comment;
                        }
                    }

                    boolean userHasCommented = false;

                    //check questions user has already commented on
                    for (String questionId : commentedQuestionList) {
                        // Skips the empty first entry left by the leading comma. A non-numeric
                        // entry throws, and the outer catch then shows FAILOVER_MSG.
                        if (questionId.length() > 0 && Long.parseLong(questionId) == _listItem.QuestionId) {
                            userHasCommented = true;
                        }
                    }

                    // Cuts the trailing newline. When answerText is empty, no row is added and the
                    // ListView stays empty.
                    if (answerText.length() > 0) {
                        item.put("answers", answerText.substring(0, answerText.length() - 1));
                        itemList.add(item);
                    }

                    // These margins replace the MATCH_PARENT params set when the ListView was
                    // created.
                    lView.setLayoutParams(rowParams);
                    // A transparent selector means tapping a row shows no highlight.
                    lView.setSelector(android.R.color.transparent);
                    layout.addView(lView);

                    // Stores this item's date so the next item can be compared with it for the
                    // header check.
                    lastPublishDate = Utils.formatDate(_listItem.Published);
                }
                // The vertical layout is attached to the root only after all questions are built.
                rootLayout.addView(layout);
            } else {
                failover(NO_DATA_MSG);
            }
        } catch (Exception e) {
            Log.e(CLASS_NAME + ".updatePage", "ERROR: " + e.toString());
            failover(FAILOVER_MSG);
        }
    }

    /**
     * Opens GuestDashboard instead of the default back behaviour. super is not called, so this
     * activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        try {
            //Go to the guest dashboard
            Intent newsIntent = new Intent()
                    .setClass(this, GuestDashboard.class);

            startActivity(newsIntent);
        } catch (Exception e) {
            Log.e(CLASS_NAME + ".onBackPressed", "ERROR: " + e.toString());
        }
    }
}
