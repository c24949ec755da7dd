/*
 * Shows one calendar event. onCreate reads a Kryo-cached event list, taken from the dashboard
 * preview cache when the referrer extra is "dashboard" and from the events cache otherwise. It
 * fills the title, date, time, image and categories from the entry whose EventKey matches the
 * "event_selectedEvent" extra, then asks the server for the full event. updatePage parses that
 * reply and fills only the description. The fields set in onCreate are reused later: addEvent
 * hands the title and times to the calendar app, and onBackPressed uses referrer to choose where
 * to return.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._CalendarEventList;
import edu.garvotor.d1ma3.Models._ContentPreview;
import edu.garvotor.d1ma3.Models._Event;
import edu.garvotor.d1ma3.Models._EventCategory;

import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Single event display class.
 */
public class Event extends D1Activity {
    public static final String REQUEST_TYPE = "GET";

    // just for logging
    private static final String CLASS_NAME =  "Event";
    /**
     * Passed to failover when any step of filling the views from the cache throws.
     */
    private final String FAILOVER_MSG = "Could not load Event";
    /**
     * These start as empty strings, so if no cached entry matches, addEvent still gets a title and
     * an end value it can test with length() instead of null.
     */
    private String _title = "";
    private String _date = "";
    private String _eventStart = "";
    private String _eventEnd = "";
    private String referrer = "";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the query string passed in
        Bundle queryVars = getIntent().getExtras();
        String selectedEvent = queryVars.getString("event_selectedEvent");
        // The two-argument getString returns "" when the extra is absent or null, so the equals
        // checks on referrer below never meet null.
        referrer = queryVars.getString("event_referrer", "");

        // The layout has to be set before any findViewById call, or those lookups return null.
        setContentView(R.layout.event);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura_bold.otf");

        // fill in the page from the cached event data
        try {
            ArrayList<_Event> savedEvents = new ArrayList<_Event>();

            // Each loader can return null when the deserialized object holds no list, which is why
            // the result is null-checked before the loop.
            if (referrer.equals("dashboard")) { // if the referring page was the dashboard, get dashboard events
                savedEvents = getContentPreviewEventData();
            } else {
                savedEvents = getEvents();
            }
            // see if this event is in the data from the cached dataset
            if (savedEvents != null) {
                // The loop does not stop at the first match, so if keys repeat, the last matching
                // entry is the one left in the views and fields.
                for (_Event evt : savedEvents) {
                    if (evt.EventKey.equals(selectedEvent)) {
                        ImageView image = (ImageView) findViewById(R.id.image);
                        TextView title = (TextView) findViewById(R.id.title);
                        _title = evt.Title;
                        title.setText(_title);
                        title.setTypeface(font); // set the Futura font
                        TextView dateField = (TextView) findViewById(R.id.date);
                        _date = Utils.formatDate(evt.Start);
                        TextView timeField = (TextView) findViewById(R.id.time);
                        _eventStart = evt.Start;
                        _eventEnd = evt.End;
                        // formatting time
                        String startTime = Utils.formatTime(evt.Start).replaceAll("^  (.+)", "$1");
                        // The regex removes exactly two leading spaces when text follows them. For
                        // example, "  9:00 AM" becomes "9:00 AM", while a string with one leading
                        // space is left as it is.
                        String endTime = Utils.formatTime(evt.End).replaceAll("^  (.+)", "$1");

                        dateField.setText(_date);
                        // load the image from the URL
                        if (evt.ImageUrl != null) {
                            if (evt.ImageUrl.length() > 0) {
                                // Every "http:" in the address is rewritten to "https:", so the
                                // image loads over https. If Glide fails to load it, it shows
                                // R.drawable.app_image instead.
                                String tempImageUrl = evt.ImageUrl.replace("http:", "https:");
                                Glide.with(this).load(tempImageUrl).error(R.drawable.app_image).into(image);
                            } else {
                                // hide the iamge element
                                image.setVisibility(View.GONE);
                            }
                        } else {
                            // hide the iamge element
                            image.setVisibility(View.GONE);
                        }

                        // if the start and end times are shown to not be differentiated,
                        // just show one of them
                        if (startTime.equals(endTime)) {
                            timeField.setText(startTime);
                        } else {
                            // For example, a start of "9:00 AM" and an end of "10:30 AM" display
                            // as "9:00 AM-10:30 AM".
                            timeField.setText(startTime + "-" + endTime);
                        }

                        // format the category list
                        TextView categoryField = (TextView) findViewById(R.id.categories);
                        // Each category goes on its own line, ending in a newline. A subcategory
                        // "Jazz" under "Music" produces "Jazz in Music"; an empty subcategory
                        // produces just "Music".
                        String categoryNames = "";
                        for (_EventCategory category : evt.Categories) {
                            if (category.SubCategoryName.length() > 0) {
                                categoryNames += category.SubCategoryName + " in " + category.CategoryName;
                            } else {
                                categoryNames += category.CategoryName;
                            }
                            categoryNames += "\n";
                        }

                        categoryField.setText(categoryNames);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while filling the views shows the failover message.
            // The server call below is still made afterwards.
            Log.e("Event.onCreate", "ERROR: " + ex.toString());
            failover(FAILOVER_MSG);
        }

        // load the full event (description) from the server
        makeApiCall(selectedEvent);
    }

    /***
     * Gets the events from the dashboard preview cache
     */

    public ArrayList<_Event> getContentPreviewEventData() {
        _ContentPreview contentPreview;
        ArrayList<_Event> events = new ArrayList<_Event>();
        Kryo kryo = new Kryo();
        // The resource name is joined straight onto the files directory, which has no trailing
        // separator, so the resource string must begin with one.
        String contentPath = getFilesDir() + getResources().getString(R.string.contentPreview);

        Input input = null;
        try {
            // If the file is missing, the constructor throws, input stays null and the method
            // returns the empty list created above.
            input = new Input(new FileInputStream(contentPath));
            contentPreview = kryo.readObject(input, _ContentPreview.class);

            // set the data
            events = contentPreview.CalendarUpcomingEvents.Data;

        } catch (Exception ex) {
            Log.e("Event.getContentPreview", "ERROR: " + ex.toString());
        } finally {
            if (input != null) {
                input.close();
            }
        }

        return events;
    }

    /***
     * Makes a call to load the event
     */
    protected void makeApiCall(String eventId) {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();

        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            // The {KEY} placeholder in the configured URI is replaced with the event key.
            // AuthGetRequest runs the GET, and updatePage below parses the event JSON that comes
            // back.
            String url = getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_Event_URI);
            // replace the params
            url = url.replace("{KEY}", eventId);

            // make a new request
            new AuthGetRequest().execute(url);
            setProgressBarIndeterminateVisibility(true);
        } else {
            // When offline, the cached fields stay on screen and only the network failover message
            // is added.
            setProgressBarIndeterminateVisibility(false);
            failover(getResources().getString(R.string.failover_network));
        }

    }

    // add the event to the calendar
    public void addEvent(View view) {

        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.Events.TITLE, _title)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Utils.getMillisFromServerTimestamp(_eventStart));

        // An event with an empty end value sends only the begin time.
        if (_eventEnd.length() > 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Utils.getMillisFromServerTimestamp(_eventEnd));
        }
        startActivity(intent);
    }

    /***
     * Gets the events from the cached data
     */

    public ArrayList<_Event> getEvents() {
        _CalendarEventList events = null;
        Kryo kryo = new Kryo();
        // Same path construction as the dashboard loader, pointing at the events cache file
        // written by the events list screen.
        String contentPath = getFilesDir() + getResources().getString(R.string.events);

        Input input = null;
        try {
            input = new Input(new FileInputStream(contentPath));
            events = kryo.readObject(input, _CalendarEventList.class);
        } catch (Exception ex) {
            Log.e("Event.getEvents", "ERROR: " + ex.toString());
        } finally {
            if (input != null) {
                input.close();
            }
        }

        // A read failure gives an empty list rather than null, although events.Events can itself
        // be null.
        return events != null ? events.Events : new ArrayList<_Event>();
    }

    @Override
    public void updatePage(String jsonString) {
        // The busy indicator is hidden before parsing, so it clears even when parsing fails.
        setProgressBarIndeterminateVisibility(false);

        try {
            Gson gson = new Gson();
            Type eventType = new TypeToken<_Event>() {
            }.getType();

            // Gson returns null for an empty body, so event.Description then throws and lands in
            // the catch, leaving the description blank.
            _Event event = gson.fromJson(jsonString, eventType);

            // set the description
            TextView description = (TextView) findViewById(R.id.desc);

            // An empty description leaves the text view as the layout defines it.
            if (event.Description.length() > 0) {
                // strip the HTML and display it just as a string
                description.setText(Utils.stripHTML(event.Description));
                // link the links if available
                Linkify.addLinks(description, Linkify.ALL);
            }
        } catch (Exception ex) {
            Log.e("Event.updatePage", "ERROR: " + ex.toString());
        }

    }

    @Override
    public void onBackPressed() {
        try {
            // Back opens the dashboard only if this screen came from it; every other referrer,
            // including the default "", opens the events grid.
            Intent intent = referrer.equals("dashboard") ?
                    new Intent().setClass(this, GuestDashboard.class) :
                    new Intent().setClass(this, Events.class);
            startActivity(intent);
        } catch (Exception ex) {
            Log.e("Event.onBackPressed", "ERROR: " + ex.toString());
        }
    }
}
