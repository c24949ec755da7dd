package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.EventGridAdapter;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._CalendarEventList;
import edu.garvotor.d1ma3.Models._Event;
import edu.garvotor.d1ma3.Models._EventCategory;
import edu.garvotor.d1ma3.Models._EventCategoryList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;

/***
 * Offline compatible root navigation class
 */

public class Events extends D1Activity {

    // just for logging
    public static final String CLASS_NAME =  "Events";
    public static final String REQUEST_TYPE = "GET";
    private final String FAILOVER_MSG = "Could not load Events";
    private _EventCategoryList categories;
    private int selectedCategory;
    private ArrayList<_Event> shortEventList;
    private ArrayList<_Event> fullEventList;
    private String selectedCategoryName;
    /**
     * Only the first mNavCount navigation callbacks are swallowed. mNavInitializedCount only ever
     * increases.
     */
    private int mNavCount = 0;
    private int mNavInitializedCount = 0;
    /**
     * The click handler is an anonymous class and starts activities through this reference.
     */
    private Context context = this;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // One select-content analytics event is logged each time this screen is created.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.events_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // show the little busy thinger
        setProgressBarIndeterminateVisibility(true);
        // Either updateDisplay or the failover path clears the busy indicator.
        loadEvents();
    }

    public _CalendarEventList getEvents() {
        _CalendarEventList events = null;
        Kryo kryo = new Kryo();
        String contentPath = getFilesDir() + getResources().getString(R.string.events);

        Input input = null;
        try {
            input = new Input(new FileInputStream(contentPath));
            events = kryo.readObject(input, _CalendarEventList.class);
        } catch (Exception ex) {
            Log.e("Events.getEvents", "ERROR: " + ex.toString());
        } finally {
            if (input != null) {
                input.close();
            }
        }

        // Returns null on a missing or unreadable cache. loadEvents treats that as a cache miss.
        return events;
    }

    public _EventCategoryList getCategories() {
        _EventCategoryList categories = null;
        Kryo kryo = new Kryo();
        String contentPath = getFilesDir() + getResources().getString(R.string.event_categories);

        Input input = null;
        try {
            input = new Input(new FileInputStream(contentPath));
            categories = kryo.readObject(input, _EventCategoryList.class);
        } catch (Exception ex) {
            Log.e("Events.getCategories", "ERROR: " + ex.toString());
        } finally {
            if (input != null) {
                input.close();
            }
        }

        // Returns null on failure. updatePage then hits its catch and shows the failover message.
        return categories;
    }

    /***
     * Load up the events from the cache, calling the server when needed
     */

    public void loadEvents() {
        // An expired cache is still shown while the refresh runs. The response then redraws the
        // page through updatePage(String). A missing cache or a null Events list shows nothing
        // until the server answers.
        final _CalendarEventList events = getEvents();
        final _EventCategoryList categories = getCategories();

        // first check to see if the events are null
        if (events != null) {
            // now check to see if the events container has been initialized
            if (events.Events != null) {
                // get the max age
                int maxCacheAgeMs = Integer.parseInt(getString(R.string.contentPreview_cache_policy));
                // if the cache is expired, then make an API call
                if (Utils.isCacheExpired(events.LastRefreshed, maxCacheAgeMs)) {
                    // make the call, let it update itself
                    makeApiCall();
                    // regardless, load up what we have
                    updatePage(events, categories);
                } else {
                    // A fresh cache makes no network call.
                    updatePage(events, categories);
                }
            } else {
                makeApiCall();
            }
        } else {
            makeApiCall();
        }
    }


    // builds the category list from the event json and caches it
    private _EventCategoryList deserializeCategories(String eventString) {
        _CalendarEventList eventData = new _CalendarEventList();
        eventData.Events = new ArrayList<_Event>();
        _EventCategoryList categoryData = new _EventCategoryList();
        // Starts empty, so callers always get a non-null list. If parsing fails it stays empty,
        // and updatePage then fails on get(0).
        categoryData.CategoryName = new ArrayList<String>();

        try {
            Gson gson = new Gson();
            Type eventType = new TypeToken<ArrayList<_Event>>() {
            }.getType();
            eventData.Events = gson.fromJson(eventString, eventType);

            // create a unique set of category names
            HashSet<String> finalCats = new HashSet<String>();

            // get all the unique categories in the event list
            if (eventData.Events != null) {
                for (_Event event : eventData.Events) {
                    // add the categories as well
                    _EventCategory[] cats = event.Categories;

                    // Display names must be built here exactly as in updateDisplay and Event. The
                    // filter matches on this text, so changing the format in one place breaks the
                    // others.
                    for (_EventCategory cat : cats) {
                        // will be the category
                        if (cat.SubCategoryName.length() == 0) {
                            finalCats.add(cat.CategoryName);
                        } else {
                            finalCats.add(cat.SubCategoryName + " in " + cat.CategoryName);
                        }
                    }
                }

                // The HashSet removes duplicates but has no order, so the sort below is what fixes
                // the spinner order.
                categoryData.CategoryName.addAll(finalCats);
                // The sort ignores case, e.g. "arts" comes before "Music". Names that differ only
                // in case compare equal but are both kept.
                Collections.sort(categoryData.CategoryName, new Comparator<Object>() {
                    public int compare(Object element1, Object element2) {
                        String string1 = (String) element1;
                        String string2 = (String)element2;
                        // Compare the two Strings
                        return string1.toLowerCase().compareTo(string2.toLowerCase());
                    } });

                // write the categories data to the cache
                Kryo kryo = new Kryo();
                kryo.register(_EventCategoryList.class);
                String contentPath = getFilesDir() + getResources().getString(R.string.event_categories);
                // Overwrites the categories cache file every time an events response is handled.
                Output output = new Output(new FileOutputStream(contentPath));
                try {
                    kryo.writeObject(output, categoryData);
                } finally {
                    output.close();
                }
            }

        } catch (Exception ex) {
            Log.e("Events.deserializeCats", "ERROR: " + ex.toString());
        }

        // The list is returned even if writing the cache failed.
        return categoryData;
    }

    private _CalendarEventList deserializeEvents(String eventString) {
        _CalendarEventList eventData = new _CalendarEventList();
        eventData.Events = new ArrayList<_Event>();

        try {
            Gson gson = new Gson();
            Type eventType = new TypeToken<ArrayList<_Event>>() {
            }.getType();
            eventData.Events = gson.fromJson(eventString, eventType);

            // update the time of the cached response
            eventData.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            // write the output
            if (eventData.Events != null) {
                Kryo kryo = new Kryo();
                kryo.register(_CalendarEventList.class);
                String contentPath = getFilesDir() + getResources().getString(R.string.events);
                Output output = new Output(new FileOutputStream(contentPath));
                try {
                    kryo.writeObject(output, eventData);
                } finally {
                    output.close();
                }
            }
        } catch (Exception ex) {
            Log.e("Events.deserEvents", "ERROR: " + ex.toString());
        }

        return eventData;
    }

    /***
     * Makes the call to the server
     */
    public void makeApiCall() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();

        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            // make call to the server with the uri building the http string
            String url = getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_Events_URI);
            // get the time...
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based. March 5 becomes "3/5", with no zero padding.
            Integer month = c.get(Calendar.MONTH) + 1;
            Integer date = c.get(Calendar.DATE);
            url = url.replace("{TODAY}", month.toString() + "/" + date.toString());
            // Asks for at most 30 events, all with images.
            url = url.replace("{MAXEVENTS}", "30");
            url = url.replace("{REQUIREIMAGES}", "true"); // get images

            // make a new request
            new AuthGetRequest().execute(url);
            setProgressBarIndeterminateVisibility(true);
        } else {
            setProgressBarIndeterminateVisibility(false);
            failover(getResources().getString(R.string.failover_network));
        }
    }

    @Override
    public void updatePage(String jsonString) {
        // Both calls parse the same JSON. Each one writes its own cache file.
        updatePage(deserializeEvents(jsonString), deserializeCategories(jsonString));
    }

    public void updatePage(_CalendarEventList eventData, _EventCategoryList categories) {
        // try getting the pref tab
        SharedPreferences prefs = getSharedPreferences("d1ma3", android.content.Context.MODE_PRIVATE);
        selectedCategory = prefs.getInt("eventsSelectedPosition", 0);
        ActionBar actionBar = getActionBar();

        try {
            // build the events as a short event list only with certain fields
            shortEventList = new ArrayList<_Event>();

            fullEventList = new ArrayList<_Event>();
            fullEventList = eventData.Events;

            // this will hold all the categories
            this.categories = categories;
            // Must come after this.categories is assigned, because the name lookup reads it. It
            // also persists the position and inserts the "All Event Categories" entry.
            setSelectedCategory(selectedCategory);

            // Index 0 is reserved for "All Event Categories", which position 0 stands for. The
            // entry is added only when missing, so repeated calls don't stack it. An empty list
            // throws here and falls into failover.
            if (!categories.CategoryName.get(0).contains("All Event Categories")) {
                categories.CategoryName.add(0, "All Event Categories");
            }

            // set up the dropdown
            Spinner categorySpinner = new Spinner(this);
            // Application of the Array to the Spinner
            ArrayAdapter categoryAdapter = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_item, categories.CategoryName);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            categorySpinner.setAdapter(categoryAdapter);
            categorySpinner.setSelection(selectedCategory);

            // set up the custom handler for the spinner list
            mNavCount = 1;

            // set up the list navigation mode
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

            // Setting up list navigation and the selection fires this callback. The counter skips
            // that call so the saved position isn't rewritten and the grid isn't drawn twice.
            ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
                @Override
                public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                    // update the category and redraw the grid
                    // Really, this counts the navigation manipulations to ignore the initial selection
                    // when coming back to the class
                    if (mNavInitializedCount < mNavCount) {
                        mNavInitializedCount++;
                    } else {
                        setSelectedCategory(itemPosition);
                        updateDisplay();
                    }

                    return true;
                }
            };

            actionBar.setListNavigationCallbacks(categoryAdapter, navigationListener);
            actionBar.setSelectedNavigationItem(selectedCategory);

            // set up the gridview layout based on the orientation
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Both layouts must contain gridView1, which updateDisplay looks up.
                setContentView(R.layout.event_grid_wide);
            } else {
                setContentView(R.layout.event_grid);
            }

            updateDisplay();
        } catch (Exception ex) {
            // Any failure while building the page, including null or empty categories, shows the
            // failover message.
            failover(FAILOVER_MSG);
            setProgressBarIndeterminateVisibility(false);
            Log.e("Events.updatePage", "ERROR: " + ex.toString());
        }
    }

    public void updateDisplay() {
        // clear the list
        shortEventList.clear();

        // Position 0 means "All Event Categories", which shows every event.
        if (selectedCategory == 0) {
            for (_Event event : fullEventList) {
                shortEventList.add(event);
            }
        } else {
            for (_Event event : fullEventList) {
                // find the category object in question
                for (_EventCategory category : event.Categories) {
                    //Handle those pesky things called Subcategories
                    String displayString;
                    if (category.SubCategoryName.length() == 0) {
                        displayString = category.CategoryName;
                    } else {
                        displayString = category.SubCategoryName + " in " + category.CategoryName;
                    }

                    // add if they match
                    if (displayString.contains(selectedCategoryName)) {
                        shortEventList.add(event);
                    }
                }
            }
        }

        // remove duplicates while keeping the order
        LinkedHashSet<_Event> hs = new LinkedHashSet<_Event>();
        // A LinkedHashSet keeps the first occurrence's order. The same event object added twice
        // collapses to one entry.
        hs.addAll(shortEventList);
        shortEventList = null;
        shortEventList = new ArrayList<_Event>(hs);

        ArrayList<String> titleList = new ArrayList<String>();
        ArrayList<String> imageList = new ArrayList<String>();
        ArrayList<String> dateList = new ArrayList<String>();
        ArrayList<String> timeList = new ArrayList<String>();

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // loop through to populate the lists
        for (_Event event : shortEventList) {
            if (event.Title.length() > 0) {
                titleList.add(event.Title);
            } else {
                titleList.add("");
            }
            if (event.ImageUrl != null) { // check for null image
                if (event.ImageUrl.length() > 0) {
                    // retrieve the changed url to HTTPS
                    String tempUrl = event.ImageUrl.replace("http:", "https:");
                    imageList.add(tempUrl);
                } else {
                    // An empty string stands for "no image", so imageList always gets one entry
                    // per event.
                    imageList.add("");
                }
            } else {
                imageList.add("");
            }

            if (event.Start.length() > 0) {
                // Screens below 320 dpi (xhdpi) get the shorter date format.
                if (metrics.densityDpi < 320) {
                    dateList.add(Utils.formatShorterDate(event.Start));
                } else {
                    dateList.add(Utils.formatShortDate(event.Start));
                }
                timeList.add(Utils.formatTime(event.Start));
            } else {
                dateList.add("");
                timeList.add("");
            }
        }

        // convert back to string array
        String[] titles = new String[titleList.size()];
        String[] images = new String[imageList.size()];
        String[] dates = new String[dateList.size()];
        String[] times = new String[timeList.size()];

        EventGridAdapter adapter = new EventGridAdapter(this, imageList.toArray(images), titleList.toArray(titles), dateList.toArray(dates), timeList.toArray(times));
        GridView grid = (GridView) findViewById(R.id.gridView1);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(clickHandler);

        // hide the busy thingy
        setProgressBarIndeterminateVisibility(false);
    }

    private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            Intent intent = new Intent().setClass(context, Event.class);
            // put in the key of the event so the Event may reference it
            intent.putExtra("event_selectedEvent", shortEventList.get(position).EventKey);
            context.startActivity(intent);
        }
    };

    // update the position in the preferences
    public void setSelectedCategory(int position) {
        // update the preferences
        SharedPreferences prefPage = getSharedPreferences("d1ma3", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefPage.edit();
        // the key/value pair will be tab/position
        editor.putInt("eventsSelectedPosition", position);
        // commit writes synchronously, before the in-memory position is updated.
        editor.commit();

        selectedCategory = position;

        // this will set the long naem
        if (position == 0) {
            selectedCategoryName = "All Event Categories";
        } else if (categories != null) {
            // The list is kept with "All Event Categories" at index 0 so positions line up with
            // the spinner entries.
            if (!categories.CategoryName.get(0).contains("All Event Categories")) {
                categories.CategoryName.add(0, "All Event Categories");
            }

            // Takes the entry at the given position. If position is past the end,
            // the selection falls back to position 0.
            int count = 0;
            // figure out the long name
            for (String category : categories.CategoryName) {
                if (position == count) {
                    selectedCategoryName = category;
                }

                count++;
            }
            if (position >= count) {
                setSelectedCategory(0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent().setClass(this, GuestDashboard.class);
            startActivity(intent);
        } catch (Exception ex) {
            Log.e("Events.onBackPressed", "ERROR: " + ex.toString());
        }
    }
}
