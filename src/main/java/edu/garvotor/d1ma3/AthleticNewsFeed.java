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
import edu.garvotor.d1ma3.Models._AthleticFeed;
import edu.garvotor.d1ma3.Models._Feed;
import edu.garvotor.d1ma3.Models._FeedItem;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Shows the stories of one athletic feed as a grid. The feed is chosen from the action bar list,
 * and each feed is cached in its own Kryo file named by its list position.
 */
public class AthleticNewsFeed extends D1Activity
{
	_AthleticFeed[] feeds;
	private int selectedFeed;	
	private GridView gridView; 
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Not read or written anywhere in this class.
	 */
	public static ArrayList<HashMap<String, String>> list;

	public final static String CLASS_NAME = "AthNews";
	public final static String ACTIVITY_NAME = "Athletic News Feed";
	public final static String REQUEST_TYPE = "GET";
	private static final String FAILOVER_MSG = "Could not load Athletic News Feed";
	
	private int mNavCount = 0;
	/**
	 * The list listener ignores its first mNavCount callbacks. Only later selections save the
	 * position and reload, because onCreate already loads the chosen feed itself.
	 */
	private int mNavInitializedCount = 0;
	Context c = this;
	private NewsGridAdapter mAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle1 = new Bundle();
		bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.athletic_news_feed_en) );
		bundle1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
		mFirebaseAnalytics.logEvent("select_content", bundle1);

		// Retrieve the selected feed from shared prefs
		SharedPreferences prefs = getSharedPreferences("d1ma3", MODE_PRIVATE);  
		// Defaults to the first feed when nothing is stored. AthleticNewsStory reads the same key
		// to find the cache file, so both must use this name.
		selectedFeed = prefs.getInt("athleticNews_selectedFeed", 0);		
		mNavCount = 1;
		
		Log.i(CLASS_NAME + ".onCreate", "Current selected feed: " + selectedFeed);

		try
		{
			// Load athletic feeds.	
			String strData = Utils.convertStreamToString(c.getAssets().open("feeds/athletics.txt"));  
			Type type = new TypeToken<_AthleticFeed[]>(){}.getType();
			// The spinner position indexes both this array and R.array.athletic_feeds, so the two
			// must list feeds in the same order.
			feeds = new Gson().fromJson(strData, type);  		
			
			// Create the drop down menu. Pull the feed names from the resource.		
			ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(this, 
					 R.array.athletic_feeds, 
					 android.R.layout.simple_spinner_dropdown_item);

			ActionBar actionBar = getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST); 
			actionBar.setListNavigationCallbacks(list, new ActionBar.OnNavigationListener()
			{
				@Override
				public boolean onNavigationItemSelected(int position, long itemId) 
				{
					// The first callback is only counted, so restoring the stored selection does
					// not write prefs or start a second load.
					if (mNavInitializedCount < mNavCount)
					{
						mNavInitializedCount++;
					}
					else
					{
						selectedFeed = position;

						// put the position in shared prefs
						SharedPreferences prefs = getSharedPreferences("d1ma3", MODE_PRIVATE);

						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("athleticNews_selectedFeed", position);
						editor.commit();  

						// load the feed for this position
						loadFeed();
					}

					return true;
				}
			});
			// Restores the saved position after the listener is attached. The listener swallows
			// the callback this produces.
			actionBar.setSelectedNavigationItem(selectedFeed);		

			// Load the feed first from storage.
			loadFeed();
		}
		catch(Exception ex)
		{
			Log.e(CLASS_NAME + ".updatePage", "ERROR: " + ex.toString());
            failover(FAILOVER_MSG);
		}
	}
	
	/*********************************************************
     * Gets the core feed data from storage.               *
     ********************************************************/
	public _Feed getFeedData()
	{
		Kryo kryo = new Kryo();
		// For example, selectedFeed 2 gives "common_athleticNewsfeed_2.bin" in the files dir.
		// deserializeNewsFeed writes this name and AthleticNewsStory reads it, so all three must
		// match.
		String filename = getFilesDir() + "/" + "common_athleticNewsfeed_" + selectedFeed + ".bin";
		_Feed coreData = null;
		Input input = null;

		try
		{
			input = new Input(new FileInputStream(filename));
			coreData = kryo.readObject(input, _Feed.class);
		}
		catch(Exception ex)
		{
			Log.e(CLASS_NAME + ".getFeedData()", "ERROR: " + ex.toString());
		}
		finally
		{
			if (input != null)
			{
				input.close();
			}
		}

		// Null when the file is missing or unreadable. loadFeed treats null as "no cache" and
		// fetches.
		return coreData;
	}
	
	/*********************************************************
     * Method to load the feed.                                            *
     ********************************************************/
	public void loadFeed()
	{
		// Get the core data from local storage.
		_Feed data = getFeedData();

		if (data != null)
		{
			// Is the cache expired?
			int cacheExpiration = Integer.parseInt(getString(R.string.news_cache_policy));

			// When the cache is expired, the stale stories are drawn at once rather than leaving
			// the page blank while the request is made.
			if (Utils.isCacheExpired(data.LastRefreshed, cacheExpiration))
			{
				// Cache is expired. Refresh the data.
				makeApiCall();
				updatePage(data);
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

 		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) 
 		{        			
 	   	    // Build the API connection features.
 			String apiCall = getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_News_URI);
 			
 			// Get the current feed
 			int position = 0;
 			// Walks to the index equal to selectedFeed. If selectedFeed is past the end of feeds,
 			// nothing replaces "{KEY}".
 			for(_AthleticFeed feed : feeds)
 			{
 				if (position == selectedFeed)
 				{
 					apiCall = apiCall.replace("{KEY}", feed.Key);
 					break;
 				} 				
 				position++;
 			}
 			
 			// Make the api call.           	            
 	   	    final int requestedFeed = selectedFeed;
 	   	    AuthGetRequest newsFeedGET= new AuthGetRequest() {
 	   	    	@Override
 	   	    	protected void onPostExecute(String result) {
 	   	    		// A reply for a feed that is no longer chosen is neither cached nor shown as the chosen one.
 	   	    		if (requestedFeed == selectedFeed) {
 	   	    			updatePage(result);
 	   	    		}
 	   	    	}
 	   	    };
 	   	    newsFeedGET.execute(apiCall);
 		 	// Stays visible until updatePage hides it.
 		 	setProgressBarIndeterminateVisibility(true);
 		}
 		else
 		{   		
 			setProgressBarIndeterminateVisibility(false);
            failover(getResources().getString(R.string.failover_network));
 		}
	}
	
	/*********************************************************
     * Method to deserialize JSON returned by api call.     *
     * @param jsonData - the JSON string from the response. *
     ********************************************************/
	private _Feed deserializeNewsFeed(String jsonData)
	{		
		_Feed newsFeed = null;

		try
		{	
			// Deserialize the JSON data and set to the feed object.
			Type type = new TypeToken<_Feed>() {}.getType();
			newsFeed = new Gson().fromJson(jsonData, type); 
			// Stamped with the download time in milliseconds, which isCacheExpired compares
			// against later.
			newsFeed.LastRefreshed = Calendar.getInstance().getTimeInMillis();

			Kryo kryo = new Kryo();
			kryo.register(_Feed.class);

			String filename = getFilesDir() + "/" + "common_athleticNewsfeed_" + selectedFeed + ".bin";
			Output output = new Output(new FileOutputStream(filename));				
			try
			{
				kryo.writeObject(output, newsFeed);
			}
			finally
			{
				output.close();
			}
		}
		catch(Exception ex)
		{
			Log.e(CLASS_NAME + ".deserialize", "ERROR: " + ex.toString());
		}
		// Null when the JSON cannot be parsed. If only the file write fails, the parsed feed is
		// still returned, just not cached.
		return newsFeed;
	}
	
	@Override
	public void updatePage(String jsonData)
    {  
		_Feed feed = deserializeNewsFeed(jsonData);
		
		updatePage(feed);
    }
	
	/***********************************************************
     * Method to update the page with fetched data.          *
     * @param data - the feed data from storage or api call. *
     **********************************************************/
	public void updatePage(_Feed data)
	{				
		setProgressBarIndeterminateVisibility(false);

		try
		{			
			// Detect screen orientation.
			int orientation = getResources().getConfiguration().orientation;
			// The landscape layout is the wide grid, used by any device in landscape.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				// 7-10" landscape.			
				setContentView(R.layout.news_grid_wide);
			}
			else 
			{
				// Phone portrait and landscape as well as tablet portrait.
				setContentView(R.layout.news_grid);
			}

			// Collect story titles and image links.
			_FeedItem[] items = data.FeedItems;	
			ArrayList<String> titles = new ArrayList<String>();
			ArrayList<String> images = new ArrayList<String>();
			for (_FeedItem item : items)
			{				
				// Push story titles to the adapter.					
				titles.add(item.Title );				
				
				// One image per story, so titles and images line up; "" where it has no media link.
				if (item.MediaLinks != null && item.MediaLinks.length > 0)
				{
					// Push media item links to the adapter.
					images.add(item.MediaLinks[0]);
				}
				else
				{
					images.add("");
				}
			}
			
			// Add titles and image collections to array objects.
			String[] strTitles = new String[titles.size()];
			String[] strImages = new String[images.size()];
						
			// Attach adapter and add click handler.
			mAdapter = new NewsGridAdapter(this, images.toArray(strImages), titles.toArray(strTitles));
			gridView = (GridView) findViewById(R.id.gridView1);
			gridView.setAdapter(mAdapter);		
			gridView.setOnItemClickListener(clickHandler);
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
		try
		{
			// Back always opens GuestDashboard rather than returning to the previous screen.
			Intent theIntent = new Intent().setClass(this, GuestDashboard.class);
        	startActivity(theIntent);
		}
		catch(Exception ex)
		{
			Log.e(CLASS_NAME + ".onBackPressed", "ERROR: " + ex.toString());
		}
	}	
	
	// Handler to build and start intent for news detail.
	private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{
			Intent myIntent = new Intent().setClass(c, AthleticNewsStory.class);
			// The grid position is passed as is. AthleticNewsStory reads it as an index into
			// FeedItems of the same cached feed.
			myIntent.putExtra("news_selected_story", position);					
            startActivity(myIntent);
		}
	};
}
