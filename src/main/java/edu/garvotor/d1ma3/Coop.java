/*
 * Shows the co-op interviews scheduled for the user in the inherited user field as a scrolling
 * list grouped under date headers, and opens a detail screen for a tapped interview. onCreate logs
 * an analytics event and calls loadCoop, which reads the Kryo cache file through getInterviews. A
 * fresh cache is shown directly, a stale one is shown while makeApiCall starts a background
 * request, and a missing or unreadable one goes straight to the request. updatePage(String) turns
 * a JSON reply into the same model through ObjectCache, so every path ends in
 * updatePage(_Interviews), which builds the views and attaches clickHandler.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.google.firebase.analytics.FirebaseAnalytics;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._Interview;
import edu.garvotor.d1ma3.Models._Interviews;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Coop extends D1Activity
{
    private static final String CLASS_NAME = "Coop";
    private static final String ACTIVITY_NAME = "CO-OP Interviews";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the activity so the anonymous clickHandler and ObjectCache can be given a Context.
     */
    private Context context = this;

    public static final String REQUEST_TYPE = "AUTH_GET";
    private final String FAILOVER_MSG = "Could not load CO-OP Interviews";
    private final String NO_DATA_MSG = "Could not find any scheduled on-campus CO-OP Interviews";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.coop_interviews_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        loadCoop();
    }

    public void loadCoop()
    {
        _Interviews interviews = getInterviews();

        if(interviews != null)
        {
            // The cache lifetime comes from a string resource; a non-numeric value throws
            // NumberFormatException, which nothing in this method catches.
            int policy = Integer.parseInt(getString(R.string.interviews_cache_policy));
            Boolean isExpired = Utils.isCacheExpired(interviews.LastRefreshed, policy);
            if(isExpired) {
                // The order matters: updatePage always turns the spinner off, so the spinner is
                // switched back on afterwards, and only when a network connection exists, to show
                // that the refresh is still running.
                makeApiCall();  //Updates cache if out of date
                updatePage(interviews);     //Present old data while cache is updated
                NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                setProgressBarIndeterminateVisibility(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
            } else
                updatePage();
        } else
            makeApiCall();
    }

    /**
     * Starts the request only when the active network is connected; otherwise it stops the spinner
     * and shows the network failover message instead.
     */
    protected void makeApiCall() {
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            // The URL is the base API resource followed by the co-op path resource, passed as a
            // one-element array to the task's execute.
            String[] url = new String[]{this.getResources().getString(R.string.API_d1m)+this.getResources().getString(R.string.API_Coop_URI)};
            new AuthGetRequest().execute(url);
            setProgressBarIndeterminateVisibility(true);
        }
        else{
            setProgressBarIndeterminateVisibility(false);
            failover(this.getResources().getString(R.string.failover_network));
            return;
        }
    }

    public _Interviews getInterviews()
    {
        Kryo k = new Kryo();
        // The file name is the app files directory, the user field, an underscore and a resource
        // name, so each user has a separate cache file.
        String filename = getFilesDir() +"/"+ user + "_" + this.getResources().getString(R.string.interviews);
        _Interviews interviews = null;
        try (Input i = new Input(new FileInputStream(filename)))
        {
            interviews = k.readObject(i, _Interviews.class);
        } catch(Exception e)
        {
            // Any failure, such as a missing file or a Kryo read error, is only logged, and the
            // method returns null.
            Log.e(CLASS_NAME+".getInterviews", "ERROR: " + e.toString());
        }

        return interviews;
    }

    public void updatePage()
    {
        _Interviews interviews = getInterviews();
        updatePage(interviews);
    }
    /**
     * Deserializes a JSON reply into _Interviews through ObjectCache, built with the same user,
     * and renders it.
     */
    public void updatePage(String json)
    {
        ObjectCache oc = new ObjectCache(context, this.user);
        _Interviews interviews = oc.deserializeInterviews(json);
        updatePage(interviews);
    }
    public void updatePage(_Interviews interviews)
    {
        // Always hides the spinner first, so callers that want it visible must set it again after
        // this call.
        setProgressBarIndeterminateVisibility(false);
        try
        {
            // A null interviews object fails with a NullPointerException on this line and ends in
            // the catch below with FAILOVER_MSG, while a null or empty data array shows
            // NO_DATA_MSG.
            if(interviews.Data == null || interviews.Data.Data == null || interviews.Data.Data.length <= 0)
            {
                failover(this.NO_DATA_MSG);
                return;
            }
            // Converts 10 dp to pixels with rounding, for example density 2.0 gives 20.5, which
            // truncates to 20 px.
            int sideMargin = (int)(getResources().getDisplayMetrics().density * 10.0f + 0.5f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            params.setMargins(sideMargin, 0, sideMargin, 0);
            // Same formula as sideMargin; header rows also get it as a top margin to space each
            // date group from the one above.
            int headerMargin = (int)(getResources().getDisplayMetrics().density * 10.0f + 0.5f);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            params2.setMargins(headerMargin, headerMargin, headerMargin, 0);
            ScrollView sv = new ScrollView(this);
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            // Starting empty makes the first interview always get a header, because the length
            // check below is true for it.
            String priorDate = "";

            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

            for(_Interview interview : interviews.Data.Data)
            {
                TextView date = new TextView(this);
                String currentDate =  Utils.formatDate(interview.interviewDate);
                // A header is added when priorDate is empty or the formatted date no longer
                // contains it; otherwise the interview joins the current date group.
                if (!currentDate.contains(priorDate) || (priorDate.length() == 0))
                {
                    date.setTypeface(tf);
                    if(Utils.isToday(interview.interviewDate)) {
                        currentDate = "TODAY";
                    } else {
                        // Drops the last six characters of the formatted date; a formatted date
                        // shorter than six characters throws here, and the catch below shows
                        // FAILOVER_MSG.
                        currentDate = currentDate.substring(0, currentDate.length() - 6);
                    }
                    date.setText(currentDate.toUpperCase());
                    date.setTextColor(Color.parseColor("#686868"));
                    date.setTextSize(14);
                    date.setLayoutParams(params2);
                    ll.addView(date);

                }
                // Each interview gets its own ListView whose adapter holds a single row.
                ListView scheduleList = new ListView(this);
                scheduleList.setLayoutParams(params);

                HashMap<String, String> hm;
                List<HashMap<String, String>> aList = new ArrayList<>();
                SimpleAdapter sa;
                // The adapter is built on aList before the row is added; this works because the
                // row goes into that same list before setAdapter attaches it.
                sa = new SimpleAdapter(this, aList, R.layout.interviews_row, new String[] {"time", "employer"},
                        new int[] {R.id.time, R.id.employer});

                hm = new HashMap<>();
                hm.put("time", Utils.formatTime(interview.startTime).trim());
                // Holds the shortened or TODAY text only when a header was added for this
                // interview; otherwise it is the full formatted date.
                hm.put("date", currentDate);
                // Only time and employer are bound to the row views; the other keys travel with
                // the row so clickHandler can pass them on.
                hm.put("employer", interview.employerName);
                hm.put("jobDescription", interview.jobDescription);
                hm.put("jobNumber", interview.jobNumber);
                hm.put("jobTitle", interview.jobTitle);
                aList.add(hm);
                scheduleList.setAdapter(sa);
                scheduleList.setOnItemClickListener(clickHandler);
                ll.addView(scheduleList);
                // The next comparison uses the formatted startTime of this interview, not its
                // interviewDate.
                priorDate = Utils.formatDate(interview.startTime);
            }
            sv.addView(ll);
            // Replaces the whole content view, so each call rebuilds the page from scratch.
            setContentView(sv);
        }
        catch(Exception e)
        {
            Log.e(CLASS_NAME+".updatePage", "ERROR: " + e.toString());
            failover(FAILOVER_MSG);
        }
    }


    private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try
            {
                @SuppressWarnings("unchecked")
                final HashMap<String, String> hm = (HashMap<String, String>) parent.getItemAtPosition(position);
                Intent j = new Intent().setClass(context, CoopInterview.class);
                // These extra keys must match the ones CoopInterview reads.
                j.putExtra("Coop_date", hm.get("date"));
                j.putExtra("Coop_time", hm.get("time"));
                j.putExtra("Coop_employer", hm.get("employer"));
                j.putExtra("Coop_jobDescription", hm.get("jobDescription"));
                j.putExtra("Coop_jobNumber", hm.get("jobNumber"));
                j.putExtra("Coop_jobTitle", hm.get("jobTitle"));
                startActivity(j);
            }
            catch(Exception e)
            {
                // A failure only logs and leaves the list screen in place.
                Log.e("Interviews.clickHandler", "ERROR: " + e.toString());
            }
        }
    };

}
