/*
 * Shows a chosen news feed as a grid of titles and images and opens a story when one is tapped.
 * The feed index, kept in the news_selectedFeed preference, picks both the action bar list item
 * and a per-feed Kryo cache file. loadFeed draws that file and, when it is missing or expired,
 * makeApiCall fetches JSON that deserializeNewsFeed parses, timestamps and writes back to the
 * cache before updatePage(_Feed) draws it. Choosing another list item stores the new index and
 * runs loadFeed again. A tapped item's grid position is passed to NewsStory, which reads the same
 * cache file to find the story.
 */
package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.NewsGridAdapter;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._Feed;
import edu.garvotor.d1ma3.Models._FeedItem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@SuppressWarnings("unchecked, unused")
public class NewsFeed extends D1Activity {

    public static final String CLASS_NAME = "News Feed";
    public static final String REQUEST_TYPE = "GET";

    private final String FAILOVER_MSG = "Could not load News Feed";

    private FirebaseAnalytics mFirebaseAnalytics;
    private GridView gridView;
    private NewsGridAdapter mAdapter;
    /**
     * Index of the chosen feed; it selects the {KEY} value in the request URL and the cache file
     * name, so every index has its own cache file.
     */
    private int selectedFeed;
    /**
     * Lets the anonymous listeners reach the activity as a Context, since this inside them is the
     * listener.
     */
    Context c = this;

    public static ArrayList<HashMap<String, String>> list;
    /**
     * mNavCount is how many navigation events to ignore and mNavInitializedCount how many have
     * been ignored so far.
     */
    private int mNavCount = 0;
    private int mNavInitializedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.news_feed_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // restore selected feed
        SharedPreferences sp = getSharedPreferences("d1ma3", 0);
        // Defaults to 0, the first feed, when no choice was saved.
        selectedFeed = sp.getInt("news_selectedFeed", 0);

        mNavCount = 1;
        ArrayAdapter<CharSequence> nav = ArrayAdapter.createFromResource(this, R.array.news_sections, android.R.layout.simple_spinner_dropdown_item);

        ActionBar a = getActionBar();
        a.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        a.setListNavigationCallbacks(nav, new ActionBar.OnNavigationListener() {

            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // skip the selection events fired while the navigation is initialized
                if (mNavInitializedCount < mNavCount) {
                    // With mNavCount at 1, the first call after the callbacks are set only raises
                    // mNavInitializedCount from 0 to 1 and is ignored, so it neither saves nor
                    // reloads; onCreate runs loadFeed itself.
                    mNavInitializedCount++;
                } else {
                    // set target feed
                    selectedFeed = itemPosition;
                    // save preference & reload the grid view
                    SharedPreferences sp = getSharedPreferences("d1ma3", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("news_selectedFeed", itemPosition);
                    // commit writes synchronously, so the index is stored before loadFeed runs and
                    // before NewsStory can read it.
                    editor.commit();
                    loadFeed();
                }
                return true;
            }
        });
        // Only marks the restored feed in the list; the explicit loadFeed call below does the
        // loading.
        a.setSelectedNavigationItem(selectedFeed);

        loadFeed();
    }

    public _Feed getFeedData() {

        // Load Feed from Kryo cache
        Kryo k = new Kryo();
        _Feed NewsFeed = null;

        // Example: with selectedFeed 1 this reads common_newsfeed_1.bin in the files directory,
        // the file deserializeNewsFeed writes for that feed and NewsStory.getFeedData reads.
        String cachePath = getFilesDir() + "/common_newsfeed_" + selectedFeed + ".bin";

        try {
            Input input = new Input(new FileInputStream(cachePath));
            try {
                NewsFeed = k.readObject(input, _Feed.class);
            } finally {
                input.close();
            }
        } catch (Exception ex) {
            // Any failure, including a missing file on first run, is only logged and leaves null,
            // which loadFeed treats as no cache.
            Log.e("News Feed.getFeedData", "ERROR: " + ex.toString());
        }
        return NewsFeed;
    }

    public void loadFeed() {
        // Load cached data if not expired
        _Feed newsFeed = getFeedData();

        if (newsFeed != null) {
            // Manage Cache - defer loading per cache policy
            int cacheLifetimeMs = Integer.parseInt(getString(R.string.news_cache_policy));
            // The lifetime in milliseconds is parsed from a string resource; LastRefreshed is the
            // fetch time that deserializeNewsFeed stamps.
            boolean isExpired = Utils.isCacheExpired(newsFeed.LastRefreshed, cacheLifetimeMs);

            if (isExpired) {
                makeApiCall();
                // allow fallthrough to refresh page while api call runs
            }
            updatePage(newsFeed);
            // updatePage hides the indicator that makeApiCall just showed, so it is shown again
            // here while a connected request is pending; offline it stays hidden.
            if (isExpired) {
                NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                setProgressBarIndeterminateVisibility(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
            }
        } else {
            // With no readable cache nothing is drawn until a reply comes; offline this goes
            // straight to failover.
            makeApiCall();
        }
    }

    public void makeApiCall() {
        // Get News Feed data from API
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            String apiBaseUri = getResources().getString(R.string.API_d1m);
            String apiSrvcUri = getResources().getString(R.string.API_News_URI);
            apiSrvcUri = apiBaseUri + apiSrvcUri;
            // Feed 0 puts RssTriangleFeed in place of {KEY}; every other index puts
            // RssDailyDigest.
            if (selectedFeed == 0) {
                apiSrvcUri = apiSrvcUri.replace("{KEY}", "RssTriangleFeed");
            } else {
                apiSrvcUri = apiSrvcUri.replace("{KEY}", "RssDailyDigest");
            }
            // Final so the anonymous request can compare the feed asked for with the feed chosen
            // when the reply arrives. deserializeNewsFeed names its cache file from selectedFeed
            // at that later time, so this check keeps a reply for feed 0 out of
            // common_newsfeed_1.bin after a switch to 1.
            final int requestedFeed = selectedFeed;
            new AuthGetRequest() {
                @Override
                protected void onPostExecute(String result) {
                    // A reply for a feed that is no longer chosen is neither cached nor shown as the chosen one.
                    if (requestedFeed == selectedFeed) {
                        updatePage(result);
                    }
                }
            }.execute(apiSrvcUri);
            // Shown after execute; a reply that passes the check clears it through
            // updatePage(_Feed).
            setProgressBarIndeterminateVisibility(true);
        } else {
            setProgressBarIndeterminateVisibility(false);
            failover(getResources().getString(R.string.failover_network));
        }
    }

    private _Feed deserializeNewsFeed(String responseText) {

        _Feed NewsFeed = null;

        try {
            Type feedObjectType = new TypeToken<_Feed>() {
            }.getType();
            NewsFeed = new Gson().fromJson(responseText, feedObjectType);
            // If the text is not a feed Gson throws, and if it parses to null (as empty input
            // does) this line throws; either way the catch logs and null is returned, which
            // updatePage(_Feed) turns into failover.
            NewsFeed.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            // Save to Kryo cache
            Kryo k = new Kryo();
            k.register(_Feed.class);
            String cachePath = getFilesDir() + "/common_newsfeed_" + selectedFeed + ".bin";

            // A failure opening or writing the file is caught after parsing, so the parsed feed is
            // still returned and drawn, just not cached.
            Output output = new Output(new FileOutputStream(cachePath));
            try {
                k.writeObject(output, NewsFeed);
            } finally {
                output.close();
            }

        } catch (Exception ex) {
            Log.e("News Feed.deserialize", "ERROR: " + ex.toString());
        }
        return NewsFeed;
    }

    public void updatePage(_Feed newsFeed) {
        try {
            setProgressBarIndeterminateVisibility(false);

            int orientation = getResources().getConfiguration().orientation;
            // Landscape uses the wide grid layout; both layouts are looked up for gridView1 below,
            // and a missing one throws into the catch.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.news_grid_wide);
            } else {
                // Set the content view
                setContentView(R.layout.news_grid);
            }

            // A null newsFeed, as from a failed deserialize, throws here and ends in failover.
            _FeedItem[] feedItems = newsFeed.FeedItems;
            ArrayList<String> titleList = new ArrayList<>();
            ArrayList<String> mediaList = new ArrayList<>();

            // One title and one image per story, so both line up with the feed; a story with no
            // media link gets "", which the adapter shows as the app image.
            for (_FeedItem feedItem : feedItems) {
                titleList.add(feedItem.Title);
                // Only the first media link is used. Example: "http:…/a b.jpg" becomes
                // "https:…/a%20b.jpg"; links already on https stay unchanged because "https:" does
                // not contain "http:".
                if (feedItem.MediaLinks != null && feedItem.MediaLinks.length > 0) {
                    // force https if necessary
                    mediaList.add(feedItem.MediaLinks[0].replace("http:", "https:").replace(" ", "%20"));
                } else {
                    mediaList.add("");
                }
            }

            // Sized to the lists so toArray fills and returns these arrays; headings[i] and
            // pictures[i] always belong to FeedItems[i], since each loop pass adds exactly one
            // entry to each list.
            String[] titleArray = new String[titleList.size()];
            String[] mediaArray = new String[mediaList.size()];

            // Create the grid item mapping
            String headings[] = titleList.toArray(titleArray);
            String pictures[] = mediaList.toArray(mediaArray);

            // Create new adapter
            mAdapter = new NewsGridAdapter(this, pictures, headings);

            // Assign adapter to GridView
            gridView = (GridView) findViewById(R.id.gridView1);
            gridView.setAdapter(mAdapter);
            // Adapter, grid and listener are set again on every draw because setContentView above
            // puts in a fresh view tree.
            gridView.setOnItemClickListener(clickHandler);

        } catch (Exception ex) {
            Log.e("News Feed.updatePage", "ERROR: " + ex.toString());
            failover(FAILOVER_MSG);
        }
    }

    @Override
    public void updatePage(String responseText) {
        // Parses, caches and draws in one step; the _Feed overload handles a null result.
        updatePage(deserializeNewsFeed(responseText));
    }

    /**
     * The click position equals the story's index in FeedItems because the adapter arrays hold one
     * entry per item in order; NewsStory uses it to index the cached feed for news_selectedFeed.
     * No news_referrer extra is put, so NewsStory takes its full-feed branch.
     */
    private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Setup the intent
            Intent myIntent = new Intent().setClass(c, NewsStory.class);
            // pass the position of the clicked item to the target activity
            myIntent.putExtra("news_selected_story", position);
            // launch the target activity
            startActivity(myIntent);
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back starts GuestDashboard on top of this activity
        // instead of finishing it; a failure to start it is only logged.
        try {
            Intent myIntent = new Intent().setClass(this, GuestDashboard.class);
            startActivity(myIntent);
        } catch (Exception ex) {
            Log.e("News Feed.onBackPressed", "ERROR: " + ex.toString());
        }
    }
}
