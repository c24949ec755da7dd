/*
 * Shows the app's published release notes on a screen built in code, grouped under date headings.
 * loadNotes first reads the Kryo-serialized cache from app storage. With no cache it starts a
 * network fetch. With an expired cache it starts a fetch and also shows the stale data, and
 * otherwise it renders the cache. Fetched JSON comes back through updatePage(String), which parses
 * it with Gson, stamps the current time, writes it to the same cache file and renders it.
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._AppNote;
import edu.garvotor.d1ma3.Models._AppNotes;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ReleaseNotes extends D1Activity {

	private Context context = this;
	public static final String REQUEST_TYPE = "AUTH_GET";
	private final String FAILOVER_MSG = "Could not load Release Notes";
	private final String NO_DATA_MSG = "Could not find Release Notes data";
	private static final String CLASS_NAME = "Release Notes";
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// firebase analytics
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		// Records the screen view as a select_content analytics event keyed by the localized
		// screen name.
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getString(R.string.release_notes_en));
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

		loadNotes();
	}
	public void loadNotes(){
		// lets look for cached releaseNotes
		_AppNotes releaseNotes = getReleaseNotes();
		if (releaseNotes != null) {  // if releaseNotes is found in cache
			// is there a reason to refresh the releaseNotes
			int timeInterval = Integer.parseInt(getString(R.string.app_notes_cache_policy));

			// LastRefreshed is the epoch-millisecond stamp set when deserializeReleaseNotes last
			// wrote the notes.
			if (Utils.isCacheExpired(releaseNotes.LastRefreshed, timeInterval)) {
				// the notes cache is out of date lest display cached data
				// then refresh the cache from web call
				makeApiCall();
				updatePage(releaseNotes);
			} else {
				// The cache is fresh; this overload re-reads the file rather than reusing
				// releaseNotes.
				updatePage();
			}
		} else makeApiCall(); // no notes found lets get notes from web
	}
	protected void makeApiCall() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// Only a CONNECTED active network starts the request; no network or one still connecting
		// gives the failover message with the spinner off.
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			String[] urls = new String[]{getResources().getString(R.string.ReleaseNotes_URI)};
			new AuthGetRequest().execute(urls);
			setProgressBarIndeterminateVisibility(true);
		} else {
			setProgressBarIndeterminateVisibility(false);
			failover(getResources().getString(R.string.failover_network));
		}
	}
	/**
	 * Returns null when the cache file is missing or cannot be read, since every exception is
	 * logged and swallowed; loadNotes treats null as no cache.
	 */
	public _AppNotes getReleaseNotes(){

		Kryo kryo = new Kryo();
		// The path is the files directory string joined directly to the resource value, built the
		// same way as in deserializeReleaseNotes so both use one file.
		String filePath = getFilesDir() + getResources().getString(R.string.app_notes);
		_AppNotes appNotes=null;

		Input input = null;
	    try {
			input = new Input(new FileInputStream(filePath));
			appNotes = kryo.readObject(input,_AppNotes.class);

	    } catch (Exception e) {

            Log.e(CLASS_NAME+".getNotes", "ERROR: "+ e.toString());
		} finally {
			if (input != null) input.close();
		}

		return appNotes;
	}
	/**
	 * Parses a JSON array of notes, then on success stamps LastRefreshed with the current time and
	 * overwrites the cache file before returning. A null parse result, such as from an empty
	 * response, returns a new _AppNotes that is never written to disk. Parse or write failures are
	 * logged and the partly filled object is still returned.
	 */
	private _AppNotes deserializeReleaseNotes(String responseMessage){

		Type arrayType = new TypeToken<_AppNote[]>(){}.getType();
		_AppNotes appNotes = new _AppNotes();
		_AppNote[] notes;

		Output output = null;
		try {

			notes = new Gson().fromJson(responseMessage, arrayType);
			if (notes == null) return appNotes;

			appNotes.Data = notes; // set the populated notes array
 			appNotes.LastRefreshed = Calendar.getInstance().getTimeInMillis(); // get the NOW time

			Kryo kryo = new Kryo();
			kryo.register(_AppNotes.class);

			String filePath = this.getFilesDir() + this.getResources().getString(R.string.app_notes);

			output = new Output(new FileOutputStream(filePath));
			kryo.writeObject(output, appNotes);

		} catch (Exception e) {

			Log.e(CLASS_NAME + ".deserlize", "ERROR: " + e.toString());
		} finally {
			if (output != null) output.close();
		}

		return appNotes;
	}
	public void updatePage() {

		this.updatePage(getReleaseNotes());
	}
	@Override
	public void updatePage(String result) {

		this.updatePage(deserializeReleaseNotes(result));
	}
	/**
	 * An empty notes array gives the no-data message, while any exception while building the view,
	 * including missing data, ends in the generic failover message.
	 */
	public void updatePage(_AppNotes appNotes) {

		setProgressBarIndeterminateVisibility(false);
		
		try {
			if(appNotes.Data.length>0){ // found release notes

				ListView lv = null;
				SimpleAdapter adapter = null;
				List<HashMap<String, Object>> listMaps = null;
				String[] from = {"version", "description"};
				int[] to = {R.id.version, R.id.description};

				float scale = getResources().getDisplayMetrics().density;
				// Converts 10dp to pixels with rounding: at density 2.0 this is 10*2+0.5 = 20.5,
				// truncated to 20px.
				int marginHorizontal = (int) (10 * scale + 0.5f);
				int marginVertical = (int) (10 * scale + 0.5f);
				LinearLayout.LayoutParams layoutListView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutListView.setMargins(marginHorizontal, 0, marginVertical, 0);
				LinearLayout.LayoutParams layoutTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutTextView.setMargins(marginHorizontal, marginVertical, marginVertical, 0);

				ScrollView sv = new ScrollView(this);
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.VERTICAL);

				String prevDtg = "";
				TextView txtView;
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

				for (_AppNote appNote : appNotes.Data) {

					// Only notes whose type is exactly "APP UPDATE" and that are published are
					// shown; a null type throws and lands in the catch.
					if(!appNote.type.equals("APP UPDATE"))
						continue;

					if(!appNote.published)
						continue;

					// create a TextView to hold the release notes date
					txtView = new TextView(this);
					String dtg = Utils.formatStrLongDate(appNote.date);

					// A date heading is added for the first shown note, and after that only when
					// the long date text does not contain the previous note's short date, so
					// consecutive notes on the same day share one heading.
					if(!dtg.contains(prevDtg) || prevDtg.length()==0) {

						txtView.setTypeface(tf);
						txtView.setText(dtg.toUpperCase());  // date of posting
						txtView.setTextColor(Color.parseColor("#686868"));
						txtView.setTextSize(14);
						txtView.setLayoutParams(layoutTextView);
						ll.addView(txtView);
					}

					// create a ListView to hold the content
					lv = new ListView(this);
					lv.setLayoutParams(layoutListView);

					HashMap<String, Object> map = new HashMap<String, Object>();

					listMaps = new ArrayList<HashMap<String, Object>>();
					adapter = new SimpleAdapter(this, listMaps, R.layout.release_notes_row, from, to);

					map.put("version", appNote.version);
					map.put("description", appNote.description);

					listMaps.add(map);
					lv.setAdapter(adapter);
					ll.addView(lv);

					String shortDtg = Utils.formatStrShortDate(appNote.date);
					prevDtg = shortDtg;
				}

				sv.addView(ll);
				// setContentView replaces the whole screen with the generated scroll view.
				setContentView(sv);
			}
			else {
				// no results found
				failover(NO_DATA_MSG);
			}

		} catch (Exception e) {

			Log.e(CLASS_NAME+".update", "ERROR: "+ e.toString());
			failover(FAILOVER_MSG);
		}
	}
	/**
	 * Back always opens the About screen instead of finishing this one; a failure to start it is
	 * only logged.
	 */
	@Override
    public void onBackPressed() {

    	try{

    		startActivity(new Intent().setClass(ReleaseNotes.this, About.class));
    		
    	} catch (Exception e) {	

    		Log.e(CLASS_NAME+".onBack", "ERROR: "+ e.toString());   		
    	}    	
    } 
}
