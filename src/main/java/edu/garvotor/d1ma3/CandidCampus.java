/*
 * Shows the Candid Campus list, cached on disk with Kryo and refreshed from the web API. onCreate
 * logs a Firebase analytics event and builds an action-bar drop-down whose second entry opens
 * CandidCampusSubmitPhoto for signed-in users. It then calls loadCandidCampus, which shows cached
 * data through updatePage(_CandidCampuses) and calls makeApiCall when the cache is missing or
 * expired. Text passed to updatePage(String) goes through deserializeCandidCampus, which parses it
 * and writes it back to the cache file before the list is rendered with CandidCampusAdapter.
 */
package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.app.ActionBar.OnNavigationListener;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.CandidCampusAdapter;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._CandidCampus;
import edu.garvotor.d1ma3.Models._CandidCampuses;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Calendar;

public class CandidCampus extends D1Activity {
	
	public static final String CLASS_NAME = "CC";
	public static final String ACTIVITY_NAME = "Candid Campus";
	public static final String REQUEST_TYPE = "GET";
	private static final String FAILOVER_MSG = "Could not load Candid Campus";
	private static final String NO_DATA_MSG = "Could not find Candid Campus data";
	private FirebaseAnalytics mFirebaseAnalytics; // for analytics
	/**
	 * Kept so the anonymous navigation listener can build intents against the activity rather than
	 * the listener.
	 */
	Context activityContext = this;
	private int selectedItem; 
	
	/**
	 * Both counters start at 0 and mNavCount is never changed in this class, so the listener's
	 * skip branch never runs and every selection callback is handled.
	 */
	private int mNavCount=0;
	private int mNavInitializedCount=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialize FirebaseAnalytics
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.candid_campus_en));
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		
		// Code for drop down in action bar
		OnNavigationListener mOnNavigationListener;
		final ActionBar actionBar = getActionBar();

		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(this, R.array.candid_campus, android.R.layout.simple_spinner_dropdown_item);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		mOnNavigationListener = new OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long itemId) {
					
				if(mNavInitializedCount<mNavCount)
					mNavInitializedCount++;
				else {
					selectedItem = position;
					if (selectedItem==1) {
						// Submitting requires a non-empty user; otherwise the selection goes back
						// to entry 0 and a toast explains why.
						if(user.length()>0) {
							final Intent i = new Intent().setClass(activityContext, CandidCampusSubmitPhoto.class);
							startActivity(i);
						}
						else {
							selectedItem = 0;
							// If this re-fires the listener, position 0 takes no action there.
							actionBar.setSelectedNavigationItem(selectedItem);
							Toast.makeText(getApplicationContext(), "Sign in to submit", Toast.LENGTH_SHORT).show();
						}
							
					}
				}
				
				return true;
			}
		};

		actionBar.setListNavigationCallbacks(list, mOnNavigationListener);
		// selectedItem is still 0 here, so the drop-down starts on its first entry.
		actionBar.setSelectedNavigationItem(selectedItem);
		// End code for drop down in action bar
		
		loadCandidCampus();
	}

	// --- Serialization
	public _CandidCampuses getCandidCampus() {
		Kryo kryo = new Kryo();
		// The cache path is the app files directory joined with the candidCampus resource string;
		// deserializeCandidCampus writes to the same path.
		String path = getFilesDir() + getResources().getString(R.string.candidCampus);
		_CandidCampuses CandidCampuses = null;

		try {
			Input input = new Input(new FileInputStream(path));
			try {
				// Read the object from Input.
				CandidCampuses = kryo.readObject(input, _CandidCampuses.class);
			} finally {
				input.close();
			}
		} catch (Exception ex) {
			// A missing or unreadable cache file is logged and null is returned, which
			// loadCandidCampus treats as no cache.
			Log.e("CC.getCandidCampus", "ERROR: " + ex.toString());
		}
		return CandidCampuses;
	}
	// --- Serialization

	public void loadCandidCampus() {

		_CandidCampuses campuses = getCandidCampus();
		if (campuses != null) {
			// refresh from the API if the cached data has expired
			int cachePolicy = Integer.parseInt(getString(R.string.news_cache_policy));
			// The threshold is the news_cache_policy resource parsed as an int, and LastRefreshed
			// is the time of the last cache write.
			if(Utils.isCacheExpired(campuses.LastRefreshed, cachePolicy)) {
				makeApiCall();
			}
			// Cached entries are shown right away, whether or not a refresh was started above.
			updatePage(campuses);
		} else {
			makeApiCall();
		}
	}
	
	// --- GET request
	public void makeApiCall() {
	    ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {	    
			String path = getResources().getString(R.string.API_duapp4) + getResources().getString(R.string.API_CandidCampus_URI);
			 new AuthGetRequest().execute(path);
	        // The progress indicator turned on here is turned off at the start of
	        // updatePage(_CandidCampuses).
	        setProgressBarIndeterminateVisibility(true);
	    } else {	    
	        setProgressBarIndeterminateVisibility(false);
	        failover(getResources().getString(R.string.failover_network));
	    }
	}
	// --- GET request
	
	// --- Handle response
	private _CandidCampuses deserializeCandidCampus(String data) {
		// Starting from an empty holder means a parse failure still returns a non-null object with
		// Data null, which updatePage reports as NO_DATA_MSG.
		_CandidCampuses campuses = new _CandidCampuses();
		try {

			Type candidCampusList = new TypeToken<_CandidCampus[]>() {
			}.getType();
			// Gson returns null for an empty string, so empty input leaves Data null and skips the
			// cache write below.
			campuses.Data = new Gson().fromJson(data, candidCampusList);

			// save to cahce
			if (data.length() > 0) {
				// LastRefreshed is set only when the data is written to the cache;
				// loadCandidCampus later checks it for expiry.
				campuses.LastRefreshed = Calendar.getInstance().getTimeInMillis();

				Kryo kryo = new Kryo();
				kryo.register(_CandidCampuses.class);
				String path = getFilesDir() + getResources().getString(R.string.candidCampus);
				Output output = new Output(new FileOutputStream(path));
				try {
					kryo.writeObject(output, campuses);
				} finally {
					output.close();
				}
			}
		} catch (Exception ex) {
			Log.e("CC.deserialize", "ERROR: " + ex.toString());
		}
		return campuses;
	}

	@Override
	public void updatePage(String data) {
		updatePage(deserializeCandidCampus(data));
	}

	public void updatePage(_CandidCampuses campuses) {
		setProgressBarIndeterminateVisibility(false);
		try {
			// Data is non-null only when parsing produced an array; only then is the content view
			// switched to the list layout.
			if (campuses.Data != null) {
				// change content view to include listview
				setContentView(R.layout.list_static);
				
				// layout our ListView
				ListView list = (ListView) findViewById(R.id.list);
				// set layout adapter for listview
				list.setAdapter(new CandidCampusAdapter(this, Arrays.asList(campuses.Data)));
				// Row separators are removed entirely, so list items sit directly against each
				// other.
				list.setDividerHeight(0);
				list.setDivider(null);
			} else {
				failover(NO_DATA_MSG);
			}
		} catch (Exception ex) {
			Log.e("CC.updatePage", "ERROR: " + ex.toString());
			failover(FAILOVER_MSG);
		}
	}
	// --- Handle response
	
	// --- Back
	@Override
	public void onBackPressed() {
	    try {
			// start activity
			Intent i;
			// Back always goes to GuestDashboard instead of calling super.onBackPressed, so this
			// activity is not finished here.
			i = new Intent().setClass(this, GuestDashboard.class);
			startActivity(i);
	    } catch (Exception ex) {
	    	Log.e("CC.onBackPressed", ex.getMessage());
	    }
	}
	// --- Back
}
