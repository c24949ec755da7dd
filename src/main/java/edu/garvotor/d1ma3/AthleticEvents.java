/*
 * Lists athletic events under date headers and lets the user add one to the device calendar.
 * Events are cached in a Kryo file in the app's files directory together with a LastRefreshed
 * time. loadEvents reads that file and starts a network request when it is missing or older than
 * the hour limit in news_cache_policy. updatePage(String) parses raw JSON with Gson, rewrites the
 * cache file and renders through the typed overload; tapping an event builds a calendar insert
 * intent from the fields stored in its row map.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AthleticEvents extends D1Activity {

    public static final String CLASS_NAME = "AthEvents";

    public static final String REQUEST_TYPE = "GET";
    public static final String ACTIVITY_NAME = "Athletic Events";

    private static final String NO_DATA_MSG = "Could not find upcoming Athletic Events data";

    private static final String FAILOVER_MSG = "Could not load Athletic Events";

    private Context context = this;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Create and send a "select content" event
        Bundle newsEvent = new Bundle();
        newsEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.athletic_events_en));
        newsEvent.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, newsEvent);

        loadEvents();
    }

    /**
     * Reads the cache file written by deserializeAthleticEvents; a missing file or any read error
     * is logged and yields null, which loadEvents treats as no cache.
     */
    public _AthleticEvents getEvents(){
        _AthleticEvents es = null;
        Kryo kryo = new Kryo();
        // The files directory string is joined directly with the athleticEvents resource, so that
        // resource must supply any path separator.
        String filePath = getFilesDir() + getResources().getString(R.string.athleticEvents);

        try{
            Input input = new Input(new FileInputStream(filePath));
            try {
                es = kryo.readObject(input, _AthleticEvents.class);
            } finally {
                input.close();
            }
        } catch (Exception e){
            Log.e(CLASS_NAME + ".getEvents()", "ERROR: " + e.toString());
        }

        return es;
    }

    /**
     * Chooses between the cached events, a fresh request, or both, based on whether a cache file
     * exists and how old it is.
     */
    public void loadEvents(){
        _AthleticEvents events = getEvents();

        if(events != null){
            // The resource must hold a whole number of hours as plain digits for parseInt to
            // accept it.
            int hours = Integer.parseInt(getString(R.string.news_cache_policy));

            if (Utils.isCacheExpired(events.LastRefreshed, hours)) {
                // When the cache is stale, the stored events are still rendered at once while the
                // request runs.
                makeApiCall();
                updatePage(events);
            }  else {
                updatePage(events);
            }
        } else {
            makeApiCall();
        }
    }

    /**
     * Starts the request only on a connected active network; otherwise it hides the spinner and
     * shows the network failover message.
     */
    public void makeApiCall(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED ) {
            String[] requestData = {
                    getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_AthleticEvents_URI)
            };

            new AuthGetRequest().execute(requestData);
            setProgressBarIndeterminateVisibility(true);
        } else {
            setProgressBarIndeterminateVisibility(false);
            failover(getResources().getString(R.string.failover_network));
        }
    }

    /**
     * Parses the response as a JSON array of _AthleticEvent and writes the result to the path
     * getEvents reads. It always returns an object: if parsing fails, Data stays null, and
     * updatePage then throws on Data.length and shows FAILOVER_MSG. A write failure is only
     * logged, and the parsed events are still returned.
     */
    private _AthleticEvents deserializeAthleticEvents(String data){
        _AthleticEvents events = new _AthleticEvents();

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<_AthleticEvent[]>(){}.getType();
            events.Data = gson.fromJson(data, type);
            // This stamp is what isCacheExpired checks against the hour limit on the next load.
            events.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_AthleticEvents.class);
            String filePath = getFilesDir() + getResources().getString(R.string.athleticEvents);
            Output output = new Output(new FileOutputStream(filePath));
            try {
                kryo.writeObject(output, events);
            } finally {
                output.close();
            }
        } catch(Exception e){
            Log.e(CLASS_NAME + ".deserialize", "ERROR: " + e.toString());
        }

        return events;
    }

    @Override
    public void updatePage(String data) {
        _AthleticEvents events = deserializeAthleticEvents(data);
        updatePage(events);
    }

    /**
     * Rebuilds the whole page by replacing the content view, keeping the order in which events
     * arrive, with no sorting here. An empty Data array shows NO_DATA_MSG. Any exception,
     * including a null Data, is logged and shows FAILOVER_MSG.
     */
    public void updatePage(_AthleticEvents events) {
        setProgressBarIndeterminateVisibility(false);

        try {
            final float scale = getResources().getDisplayMetrics().density;
            // 10dp converted to pixels with rounding, e.g. density 3.0 gives 30.5, cast to 30.
            int px = (int) (10 * scale + 0.5f);

            setContentView(R.layout.athletic_events);

            LinearLayout layout = (LinearLayout) findViewById(R.id.athleticEventsRoot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            lp.setMargins(0, 0, px, 0);
            pp.setMargins(px, px, px, 0);

            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
            LinearLayout urlLinearLayout = new LinearLayout(this);
            urlLinearLayout.setOrientation(LinearLayout.VERTICAL);

            if (events.Data.length > 0) {

                String prevDate = "";

                for (_AthleticEvent data : events.Data) {
                    TextView textView = new TextView(this);
                    String date = Utils.formatDate(data.eventDate);

                    // Same header rule as in the announcement list: the first event always gets
                    // one, later events only when their formatted date changes.
                    if (!date.contains(prevDate) || prevDate.length() == 0) {
                        textView.setTypeface(font);

                        String dateStr;

                        // Headers read TODAY for today's date; otherwise they drop the last six
                        // characters of the formatted date.
                        if(Utils.isToday(data.eventDate))
                            dateStr = "TODAY";
                        else dateStr = date.substring(0, date.length() - 6);

                        textView.setText(dateStr.toUpperCase());
                        textView.setTextColor(Color.parseColor("#686868"));
                        textView.setTextSize(14);
                        textView.setLayoutParams(pp);

                        urlLinearLayout.addView(textView);
                    }

                    ListView listView = new ListView(this);
                    HashMap<String, String> map = new HashMap<String, String>();
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    SimpleAdapter simpleAdapter;
                    String eventTime = data.eventTime;
                    String awayTeam = data.awayTeam;
                    String homeTeam = data.homeTeam;
                    String title;
                    String eventLoc;
                    String location;

                    // The Drexel side is shown as the sport name
                    if (awayTeam.contains("Drexel")) {
                        // Whether the away team contains "Drexel" picks the row layout. That
                        // side's name is replaced by the sport, and the title always puts the
                        // sport first: sport S against opponent O gives "S v. O".
                        simpleAdapter = new SimpleAdapter(this, list, R.layout.athletic_event_row_home,
                                new String[]{"team1", "team2", "location"}, new int[]{R.id.team1, R.id.team2, R.id.location});
                        awayTeam = data.eventSport;
                        title = awayTeam + " v. " + homeTeam;
                    } else {
                        simpleAdapter = new SimpleAdapter(this, list, R.layout.athletic_event_row_away,
                                new String[]{"team1", "team2", "location"}, new int[]{R.id.team1, R.id.team2, R.id.location});
                        homeTeam = data.eventSport;
                        title = homeTeam + " v. " + awayTeam;
                    }

                    // Time text is shortened to a p/a suffix, which the click handler relies on:
                    // "7:30 p.m." loses all its spaces and becomes "7:30p", and "10:00 a.m."
                    // becomes "10:00a".
                    if (eventTime.contains("p.m.")) {
                        eventTime = eventTime.replace(" ", "").replace("p.m.", "p");
                    }

                    if (eventTime.contains("a.m.")) {
                        eventTime = eventTime.replace(" ", "").replace("a.m.", "a");
                    }

                    // Trailing whitespace is stripped so the $ anchors in the patterns below can
                    // match.
                    eventTime = eventTime.replaceAll("\\s+$","");

                    // A time followed by one space and three word characters keeps only its H:MM
                    // part, e.g. "7:00 XYZ" becomes "7:00".
                    Pattern pTime = Pattern.compile("^\\d+\\:\\d\\d\\s\\w{3}$");
                    Matcher mTime = pTime.matcher(eventTime);

                    if (mTime.find()) {
                        eventTime = eventTime.replaceAll("^(\\d+\\:\\d\\d).+", "$1");
                    }

                    // Any bare H:MM, including one just trimmed above, gets "p" appended, so the
                    // calendar handler adds it as an afternoon time.
                    Pattern pTime2 = Pattern.compile("^\\d+\\:\\d\\d$");
                    Matcher mTime2 = pTime2.matcher(eventTime);

                    if (mTime2.find()) {
                        eventTime += "p";
                    }

                    // Picks the location line shown in the row and the location passed to the
                    // calendar. Time and place give "7:00p @ " plus the place. A time alone gives
                    // a note and an empty calendar location. An empty time gives the
                    // no-information text for both, even when a place exists.
                    if (eventTime.length() > 0 && data.eventLocation.length() > 0) {
                        location = eventTime + " @ " + data.eventLocation;
                        eventLoc = data.eventLocation;
                    } else if (eventTime.length() > 0) {
                        location = eventTime + " -- location information not available";
                        eventLoc = "";
                    } else {
                        eventLoc = "No time or location information available";
                        location = "No time or location information available";
                    }

                    listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    listView.setBackgroundColor(Color.WHITE);
                    listView.setAdapter(simpleAdapter);
                    listView.setOnItemClickListener(addEvent);

                    // The map holds the keys the adapter binds (team1, team2, location) and also
                    // the fields the addEvent listener reads back.
                    map.put("eventTime", eventTime);
                    map.put("eventSport", data.eventSport);
                    map.put("eventDate", data.eventDate);
                    map.put("title", title);
                    map.put("team1", awayTeam);
                    map.put("team2", homeTeam);
                    map.put("location", location);
                    map.put("eventLocation", eventLoc);

                    list.add(map);

                    listView.setLayoutParams(lp);
                    // A transparent selector means a tapped row shows no highlight.
                    listView.setSelector(android.R.color.transparent);

                    urlLinearLayout.addView(listView);

                    prevDate = Utils.formatDate(data.eventDate);
                }

                layout.addView(urlLinearLayout);
            } else {
                failover(NO_DATA_MSG);
            }
        } catch (Exception e) {
            Log.e(CLASS_NAME + ".updatePage", "ERROR: " + e.toString());
            failover(FAILOVER_MSG);
        }
    }

    /**
     * Builds a calendar insert from the tapped row: the start is the event date's timestamp, moved
     * by the parsed time, and the title and eventLocation come from the row map. Any exception is
     * logged, and no calendar screen opens.
     */
    private AdapterView.OnItemClickListener addEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
            try {
                HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(pos);

                String title = map.get("title");
                String eventLocation = map.get("eventLocation");
                String eventDate = map.get("eventDate");
                String eventTime = map.get("eventTime");

                Calendar cal = GregorianCalendar.getInstance();

                cal.setTimeInMillis(Utils.getMillisFromServerTimestamp(eventDate));

                Intent toCal = new Intent(Intent.ACTION_INSERT)
                        .setData(Events.CONTENT_URI)
                        .setType("vnd.android.cursor.item/event");

                // This test must come first, because "All Day" contains a lowercase "a" and would
                // otherwise reach the a.m. branch and fail to parse. Such events are marked
                // all-day, with the time text as the description.
                if (eventTime.contains("All Day") || eventTime.contains("location information")) {
                    toCal.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                    toCal.putExtra(Events.DESCRIPTION, eventTime);
                } else if (eventTime.contains("p")) {
                    eventTime = eventTime.replace("p", "");
                    // For "7:30p" this yields hour 7 and minute 30, which are added to the date's
                    // timestamp; a 12 o'clock hour adds 0. Anything other than H:MM makes parseInt
                    // throw. That is only logged, and no calendar screen opens.
                    String hour = eventTime.replaceAll("^(\\d+)\\:\\d+", "$1");
                    String min = eventTime.replaceAll("^\\d+\\:(\\d+)", "$1");
                    int iHour = Integer.parseInt(hour) % 12;
                    int iMin = Integer.parseInt(min);
                    cal.add(Calendar.HOUR_OF_DAY, iHour);
                    cal.add(Calendar.MINUTE, iMin);
                } else if (eventTime.contains("a")) {
                    eventTime = eventTime.replace("a", "");
                    String hour = eventTime.replaceAll("^(\\d+)\\:\\d+", "$1");
                    String min = eventTime.replaceAll("^\\d+\\:(\\d+)", "$1");
                    int iHour = Integer.parseInt(hour) % 12;
                    int iMin = Integer.parseInt(min);
                    // The a.m. branch first moves the start back 12 hours, then adds the parsed
                    // hour (12 o'clock as 0) and minute.
                    cal.add(Calendar.HOUR_OF_DAY, -12);
                    cal.add(Calendar.HOUR_OF_DAY, iHour);
                    cal.add(Calendar.MINUTE, iMin);
                } else if (eventTime.length() > 0) {
                    toCal.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                    toCal.putExtra(Events.DESCRIPTION, eventTime);
                }

                // Every branch shares this begin time, so all-day events start at the unadjusted
                // date timestamp.
                toCal.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
                toCal.putExtra(Events.TITLE, title);
                toCal.putExtra(Events.EVENT_LOCATION, eventLocation);

                startActivity(toCal);
            } catch (Exception e) {
                Log.e(CLASS_NAME + ".onItemClick", "ERROR: " + e.toString());
            }
        }
    };

    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent().setClass(this, GuestDashboard.class);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(CLASS_NAME + ".onBackPressed", "ERROR: " + e.toString());
        }
    }

}
