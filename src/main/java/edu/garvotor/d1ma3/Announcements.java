/*
 * Shows announcements as a list grouped under date headers, newest first. On create and on each
 * resume it asks ObjectCache for stored announcements and renders them. When nothing is stored, it
 * checks connectivity and starts an authenticated GET. updatePage(String) takes raw response text,
 * has ObjectCache turn it into _Announcements and hands the result to the typed overload, which
 * builds the page. Rendering drops announcements whose IDs appear in a comma-separated list kept
 * in shared preferences, and shows only those dated in the current year; tapping a row opens the
 * Announcement screen with that row's fields.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._Announcement;
import edu.garvotor.d1ma3.Models._Announcements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Announcements extends D1Activity {

    private static final String CLASS_NAME = "Announcements";

    public static final String REQUEST_TYPE = "AUTH_GET";

    private static final String NO_DATA_MSG = "No new Announcements found";

    private static final String FAILOVER_MSG = "Could not load Announcements";

    /**
     * Held as a field so the anonymous click listener can pass the activity as the Intent's
     * context.
     */
    private Context context = this;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Create and send a "select content" event
        Bundle newsEvent = new Bundle();
        newsEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.announcements_en));
        newsEvent.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, newsEvent);

        // ObjectCache is built from this activity and the inherited user; a null result sends the
        // page down the network path instead of rendering.
        ObjectCache abmCache = new ObjectCache(context, user);
        _Announcements announcements = abmCache.getAnnouncements();

        if(announcements == null){
            makeApiCall();
        } else {
            updatePage(announcements);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeats the onCreate choice on every return to the foreground; since onResume also
        // follows onCreate, a fresh start runs this check a second time and rebuilds the page.
        ObjectCache abmCache = new ObjectCache(context, user);
        _Announcements announcements = abmCache.getAnnouncements();

        if(announcements == null){
            makeApiCall();
        } else {
            updatePage(announcements);
        }
    }

    protected void makeApiCall(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Only a connected active network starts the request; with no active network
        // getActiveNetworkInfo returns null, and the network failover message is shown.
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED ) {
            // The single request URL is the API base string resource joined directly with the
            // announcements path resource.
            String[] requestData = {
                    getResources().getString(R.string.API_d1m) +
                            getResources().getString(R.string.API_PersonalAnnouncements_URI)
            };

            new AuthGetRequest().execute(requestData);

            // The spinner stays on until updatePage(_Announcements) turns it off as its first
            // step.
            setProgressBarIndeterminateVisibility(true);
        } else {
            setProgressBarIndeterminateVisibility(false);
            failover(getResources().getString(R.string.failover_network));
        }
    }

    @Override
    public void updatePage(String data){
        ObjectCache abmCache = new ObjectCache(context, user);
        _Announcements announcements = abmCache.deserializeAnnouncements(data);

        updatePage(announcements);
    }

    /**
     * Builds the whole page from scratch by replacing the content view, so repeated calls do not
     * stack old rows. Null data, a null Data array or an empty array all end in NO_DATA_MSG; any
     * exception while building is logged and shows FAILOVER_MSG.
     */
    public void updatePage(_Announcements data){
        setProgressBarIndeterminateVisibility(false);

        try{
            if(data != null && data.Data != null){
                if(data.Data.length > 0){
                    final float scale = getResources().getDisplayMetrics().density;
                    // Converts a 10dp margin to pixels, rounding to nearest: density 1.5 gives
                    // 15.5, cast to 15; density 2.0 gives 20.5, cast to 20.
                    int px = (int) (10 * scale + 0.5f);

                    setContentView(R.layout.announcements);

                    LinearLayout layout = (LinearLayout) findViewById(R.id.announcementsRoot);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    // lp gives list rows a right margin only, while pp gives date headers left,
                    // top and right margins.
                    lp.setMargins(0, 0, px, 0);
                    pp.setMargins(px, px, px, 0);

                    LinearLayout urlLinearLayout = new LinearLayout(this);
                    urlLinearLayout.setOrientation(LinearLayout.VERTICAL);

                    // Stays true until at least one announcement is rendered, so a list whose
                    // entries are all hidden or from earlier years still ends in NO_DATA_MSG.
                    boolean nullData = true;
                    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

                    // The array is copied into a list so it can be sorted with the comparator
                    // without reordering data.Data itself.
                    ArrayList<_Announcement> sortedList = new ArrayList<_Announcement>();
                    for (_Announcement ann : data.Data) {
                        sortedList.add(ann);
                    }
                    Collections.sort(sortedList, new AnnouncementsComparator());

                    SharedPreferences userPrefs = getSharedPreferences("d1ma3", 0);
                    // The key is the stored "user" value plus "_deletedAnnouncements", and the
                    // value is a comma-separated list of IDs; "12,45" hides announcements 12 and
                    // 45. Only the whole string is trimmed, so each entry must match the ID text
                    // exactly, with no spaces around it.
                    String delAnnouncements = userPrefs.getString(userPrefs.getString("user", "") + "_deletedAnnouncements", "").trim();
                    String[] deletedAnnouncements = delAnnouncements.split(",");

                    String prevDate = "";
                    for (_Announcement ann : sortedList) {
                        String id = ann.AnnouncementID.toString();

                        boolean skipAnnouncement = false;
                        // An empty preference splits into a single empty string, which the length
                        // check below ignores, so nothing is hidden.
                        if (deletedAnnouncements.length > 0) {
                            for (String del : deletedAnnouncements) {
                                // A stored entry hides the announcement with that ID.
                                if (del.length() != 0 && id.equals(del)) {
                                    skipAnnouncement = true;
                                    break;
                                }
                            }
                        }

                        if (!skipAnnouncement) {
                            TextView textView = new TextView(this);
                            String date = Utils.formatDate(ann.Date);

                            // Announcements dated outside the current year are not rendered at
                            // all, hidden or not.
                            if (Utils.isCurrentYear(ann.Date)) {
                                // A header goes above the first shown item and above any item
                                // whose formatted date no longer contains the previous one's. The
                                // empty-length test is needed because every string contains "", so
                                // without it the first item would get no header.
                                if (!date.contains(prevDate) || prevDate.length() == 0) {
                                    textView.setTypeface(font);

                                    String dateStr;

                                    // Headers read TODAY for today's date; otherwise they drop the
                                    // last six characters of the formatted date.
                                    if (Utils.isToday(ann.Date))
                                        dateStr = "TODAY";
                                    else dateStr = date.substring(0, date.length() - 6);

                                    textView.setText(dateStr.toUpperCase());
                                    textView.setTextColor(Color.parseColor("#686868"));
                                    textView.setTextSize(14);
                                    textView.setLayoutParams(pp);

                                    urlLinearLayout.addView(textView);
                                }

                                // Each announcement gets its own ListView with a one-row
                                // SimpleAdapter. Only "title" is bound to a view; message, date
                                // and id ride along in the row map for clickHandler.
                                ListView listView = new ListView(this);
                                listView.setLayoutParams(lp);

                                HashMap<String, String> map = new HashMap<String, String>();
                                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                                SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.personal_announcements_row,
                                        new String[]{"title"}, new int[]{R.id.title});

                                map.put("message", ann.Description);
                                map.put("title", ann.Subject);
                                map.put("date", Utils.formatDate(ann.Date));
                                map.put("id", id);

                                // The row is added after the adapter was built, but the adapter
                                // reads this same list, so the row still shows.
                                list.add(map);

                                listView.setAdapter(simpleAdapter);
                                listView.setOnItemClickListener(clickHandler);

                                urlLinearLayout.addView(listView);

                                // prevDate holds the full formatted date of the last shown item,
                                // which the header test compares against.
                                prevDate = Utils.formatDate(ann.Date);
                                nullData = false;
                            }
                        }
                    }

                    if(nullData){
                        failover(NO_DATA_MSG);
                    } else {
                        // The vertical container is attached to the root once, after every row has
                        // been added to it.
                        layout.addView(urlLinearLayout);
                    }

                } else {
                    failover(NO_DATA_MSG);
                }
            } else {
                failover(NO_DATA_MSG);
            }
        } catch(Exception e){
            failover(FAILOVER_MSG);
            Log.e(CLASS_NAME + ".update", "ERROR: " + e.toString());
        }
    }

    /**
     * Reads back the row map the adapter holds at the tapped position and passes its title,
     * message, date and id to the Announcement screen; a failure is only logged.
     */
    private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick( AdapterView<?> lv, View v, int pos, long id){
            try{
                HashMap<String, String> map = (HashMap<String, String>)lv.getItemAtPosition(pos);

                Intent intent = new Intent().setClass(context, Announcement.class);

                intent.putExtra("Announcement_title", map.get("title"));
                intent.putExtra("Announcement_message", map.get("message"));
                intent.putExtra("Announcement_date", map.get("date"));
                intent.putExtra("Announcement_id", map.get("id"));

                startActivity(intent);
            } catch(Exception e) {
                Log.e(CLASS_NAME + ".click", "ERROR: " + e.toString());
            }
        }
    };

    /**
     * Orders announcements newest first by their server timestamps: with a at 1000 ms and b at
     * 2000 ms, compare returns a positive value, so b comes before a.
     */
    public class AnnouncementsComparator implements Comparator<_Announcement> {
        @Override
        public int compare(_Announcement a, _Announcement b) {
            Long aSeconds = Utils.getMillisFromServerTimestamp(a.Date);
            Long bSeconds = Utils.getMillisFromServerTimestamp(b.Date);

            //descending order
            return bSeconds.compareTo(aSeconds);
        }
    }

}
