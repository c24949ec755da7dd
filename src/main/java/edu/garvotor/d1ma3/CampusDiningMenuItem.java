/*
 * Shows the details and nutrition facts of one campus dining menu item. onCreate sets the layout
 * and calls makeApiCall, which reads the item key, guid and merchantId from the launching intent,
 * builds a request URI and starts DataService with it. While the activity is resumed,
 * DataRequestReceiver takes PROCESS_RESPONSE broadcasts and passes their RequestResponseMessage
 * extra to updatePage. updatePage parses that JSON into a _MenuItem and fills the text views. A
 * failure on that path calls failover, which swaps in the failover layout with a message, and
 * onBackPressed reuses guid and merchantId to open CampusDiningMenu.
 */
package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._MenuItem;

import java.lang.reflect.Type;

public class CampusDiningMenuItem extends Activity {

	public static final String ACTIVITY_NAME = "Campus Dining Menu Item";
	public static final String CLASSNAME = "MenuItem";
	public static final String REQUEST_TYPE = "GET";
	private static final String FAILOVER_MSG = "Could not load Campus Dining Menu Item";
	/**
	 * A new instance is created in each onResume and unregistered in onPause and onDestroy; the
	 * field keeps it so the same object can be passed to unregisterReceiver.
	 */
	private DataRequestReceiver DataRequestReceiver;
	private String guid;
	/**
	 * Boxed so that null can mean the intent extras were never read, which onBackPressed tests
	 * for.
	 */
	private Integer merchantId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.campus_dining_menu_item);
		makeApiCall();
	}
	
	// --- GET request
	protected void makeApiCall() {
	    ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    // Only a connected active network leads to a request; a null NetworkInfo (no active
	    // network) or any other state goes to the failover branch.
	    if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {	    
	        String itemId = "";
	        String path = "";

	        Bundle extras = getIntent().getExtras();
	        itemId = extras.getString("campusDiningItemId");
		    guid = extras.getString("guid");
		    // getInt returns 0 when the key is absent, so after this line merchantId is never
		    // null.
		    merchantId = extras.getInt("merchantId");
				
			path = getResources().getString(R.string.API_d1m);
			// The merchant id picks which detail URI is appended to the base API string: 16 and 48
			// each have their own resource, and any other value leaves path as the base string
			// alone.
			if (merchantId==16) path = path + getResources().getString(R.string.API_HandschumacherMenuItemDetail_URI);
			else if (merchantId==48) path = path + getResources().getString(R.string.API_UrbanEateryMenuItemDetail_URI);
			// Every occurrence of the literal {MENUITEMKEY} in path is replaced with itemId; a
			// path without it is left unchanged.
			path = path.replace("{MENUITEMKEY}", itemId);
			// DataService gets the URI and HTTP verb as extras; this activity sees a result only
			// through the PROCESS_RESPONSE receiver registered in onResume, not from this call.
			Intent cService = new Intent(this, DataService.class);
			cService.putExtra("RequestUri", path);
			cService.putExtra("RequestType", REQUEST_TYPE);
			startService(cService);

	        setProgressBarIndeterminateVisibility(true);
	    } else {	    
	        setProgressBarIndeterminateVisibility(false);
	        failover(getResources().getString(R.string.failover_network));
	    }
	}
	// --- GET request
	
	// --- Handle response
	public void updatePage(String data) {
		
    	((LinearLayout) findViewById(R.id.progress)).setVisibility(View.GONE);
    	((LinearLayout) findViewById(R.id.menuItemLayout)).setVisibility(View.VISIBLE);
		
		// The progress panel is hidden and the item layout shown before parsing, so if parsing
		// fails the failover call below replaces the whole content view anyway.
		try {		
			Type listType = new TypeToken<_MenuItem>() {}.getType();
			// A malformed JSON string makes Gson throw, which lands in the catch below; a null
			// string yields a null _MenuItem.
			_MenuItem rawResponse = new Gson().fromJson(data, listType);
			
			TextView item_name = (TextView) findViewById(R.id.item);
			TextView item_desc = (TextView) findViewById(R.id.description);

			TextView allergens = (TextView) findViewById(R.id.allergens);
			
			TextView serv_size = (TextView) findViewById(R.id.serv_size);
			TextView calories = (TextView) findViewById(R.id.calories);
	        TextView calfat = (TextView) findViewById(R.id.calfat);
	        TextView fat = (TextView) findViewById(R.id.fat);
	        TextView fat_pct_dv = (TextView) findViewById(R.id.fat_dv);
	        TextView satFat = (TextView) findViewById(R.id.satfat);
	        TextView satFat_pct_dv = (TextView) findViewById(R.id.satfat_dv);
	        TextView transfat = (TextView) findViewById(R.id.transfat);
	        TextView chol = (TextView) findViewById(R.id.chol);
	        TextView chol_pct_dv = (TextView) findViewById(R.id.chol_dv);
	        TextView sodium = (TextView) findViewById(R.id.sodium);
	        TextView sodium_pct_dv = (TextView) findViewById(R.id.sodium_dv);
	        TextView carbo = (TextView) findViewById(R.id.carbo);
	        TextView carbo_pct_dv = (TextView) findViewById(R.id.carbo_dv);
	        TextView dfib = (TextView) findViewById(R.id.dfib);
	        TextView dfib_pct_dv = (TextView) findViewById(R.id.dfib_dv);
	        TextView protein = (TextView) findViewById(R.id.protein);
	        TextView sugars = (TextView) findViewById(R.id.sugars);

			// Each field below is set only when non-null, so a value missing from the JSON leaves
			// whatever text the layout already holds.
			item_name.setText(rawResponse.item_name);
	        // Serving size is rendered from HTML to plain text and "grams" shortened, so "240
	        // grams" shows as "240 g".
	        if (rawResponse.serv_size!=null) serv_size.setText(Html.fromHtml(rawResponse.serv_size).toString().replace("grams", "g"));
	        if (rawResponse.nutritionInfo.calories!=null) calories.setText(rawResponse.nutritionInfo.calories);
	        if (rawResponse.nutritionInfo.calfat!=null) calfat.setText(rawResponse.nutritionInfo.calfat);
	        // Percent-of-daily-value strings have every "dv" removed, for example "15dv" becomes
	        // "15"; the other _pct_dv fields are treated the same way.
	        if (rawResponse.nutritionInfo.fat_pct_dv!=null) fat_pct_dv.setText(rawResponse.nutritionInfo.fat_pct_dv.replace("dv", ""));
	        if (rawResponse.nutritionInfo.fat!=null) fat.setText(rawResponse.nutritionInfo.fat);
	        if (rawResponse.nutritionInfo.satFat_pct_dv!=null) satFat_pct_dv.setText(rawResponse.nutritionInfo.satFat_pct_dv.replace("dv", ""));
	        if (rawResponse.nutritionInfo.satFat!=null) satFat.setText(rawResponse.nutritionInfo.satFat);
	        if (rawResponse.nutritionInfo.transfat!=null) transfat.setText(rawResponse.nutritionInfo.transfat);
	        if (rawResponse.nutritionInfo.chol_pct_dv!=null) chol_pct_dv.setText(rawResponse.nutritionInfo.chol_pct_dv.replace("dv", ""));
	        if (rawResponse.nutritionInfo.chol!=null) chol.setText(rawResponse.nutritionInfo.chol);
	        if (rawResponse.nutritionInfo.sodium_pct_dv!=null) sodium_pct_dv.setText(rawResponse.nutritionInfo.sodium_pct_dv.replace("dv", ""));
	        if (rawResponse.nutritionInfo.sodium!=null) sodium.setText(rawResponse.nutritionInfo.sodium);
	        if (rawResponse.nutritionInfo.carbo!=null) carbo.setText(rawResponse.nutritionInfo.carbo);
	        if (rawResponse.nutritionInfo.carbo_pct_dv!=null) carbo_pct_dv.setText(rawResponse.nutritionInfo.carbo_pct_dv.replace("dv", ""));
	        if (rawResponse.nutritionInfo.dfib_pct_dv!=null) dfib_pct_dv.setText(rawResponse.nutritionInfo.dfib_pct_dv.replace("dv", ""));
	        if (rawResponse.nutritionInfo.dfib!=null) dfib.setText(rawResponse.nutritionInfo.dfib);
	        if (rawResponse.nutritionInfo.sugars!=null) sugars.setText(rawResponse.nutritionInfo.sugars);
	        if (rawResponse.nutritionInfo.protein!=null) protein.setText(rawResponse.nutritionInfo.protein);
	        if (rawResponse.item_desc!=null) item_desc.setText(Utils.stripChars(rawResponse.item_desc));
	        if (rawResponse.nutritionInfo.allergens!=null) allergens.setText(rawResponse.nutritionInfo.allergens);
			
		} catch (Exception ex) {
			Log.e("MenuItem.updatePage", "ERROR: " + ex.toString());
			// Any exception ends here, including a NullPointerException from a null rawResponse or
			// nutritionInfo, and replaces the screen with FAILOVER_MSG.
			failover(FAILOVER_MSG);
		}
	}
	// --- Handle response
	
	// --- Back
	@Override
	public void onBackPressed() {
	    // Back opens CampusDiningMenu for the same merchant instead of calling
	    // super.onBackPressed, so this activity is not finished here.
	    try {
			// start activity
			Intent i;
			i = new Intent().setClass(this, CampusDiningMenu.class);
			// merchantId is assigned only on the connected path of makeApiCall; if it is null,
			// it and guid are read from the launching intent here.
			if (merchantId == null) {
				// Defaults to 0 when the extra is missing, so merchantId.toString() below yields
				// "0" rather than throwing.
				merchantId = getIntent().getIntExtra("merchantId", 0);
				guid = getIntent().getStringExtra("guid");
			}
			// The menu screen receives the merchant id as a string under "menuId", not as an int
			// under "merchantId".
			i.putExtra("menuId", merchantId.toString());
		    i.putExtra("guid", guid);
			startActivity(i);
	    } catch (Exception ex) {
	    	Log.e("MenuItem.onBackPressed", "ERROR: " + ex.toString());
	    }
	}
	// --- Back
	
	// --- Activity lifecycle --- 
	@Override
	public void onResume() {
		try {
			// listen to intents from our service
			IntentFilter IntentFilter = new IntentFilter(DataRequestReceiver.PROCESS_RESPONSE);
			IntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			DataRequestReceiver = new DataRequestReceiver();
			// From API 26 the flags overload is used with RECEIVER_NOT_EXPORTED, so other apps
			// cannot deliver broadcasts to this receiver; older versions use the plain overload.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				registerReceiver(DataRequestReceiver, IntentFilter, RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(DataRequestReceiver, IntentFilter);
			}
			
			super.onResume();
		} catch (Exception ex) {
			Log.e("MenuItem.onResume", "ERROR: " + ex.toString());
		}
	}
	
	@Override
	public void onPause() {
		try {
			// stop listening to intents from our service
			unregisterReceiver(DataRequestReceiver);
		} catch (Exception ex) {
			Log.e("MenuItem.onPause", "ERROR: " + ex.toString());
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// onPause runs before onDestroy and has already unregistered the receiver, so
		// unregisterReceiver throws IllegalArgumentException here and the catch logs it.
		try {
			// stop listening to intents from our service
			unregisterReceiver(DataRequestReceiver);
		} catch (Exception ex) {
			Log.e("MenuItem.onDestroy", "ERROR: " + ex.toString());
		}
		super.onDestroy();
	}
	// --- Activity lifecycle --- 
	
	// --- Failover
	public void failover(String msg) {
		// An empty message is replaced with a generic text; the failover layout then replaces the
		// whole content view, so the item views no longer exist afterward.
		if (msg.length()==0) msg = "Unable to retreive data";
		
		setContentView(R.layout.failover);
        TextView message = (TextView) findViewById(R.id.message);
        message.setText(msg);
	}
	// --- Failover
	
	// --------------------------------------------------
	// Helper classes
	// --------------------------------------------------
	
	// --- BroadcastReceiver for intent network responses
	public class DataRequestReceiver extends BroadcastReceiver {
		public DataRequestReceiver() {
		}

		/**
		 * The filter in onResume matches this action, so a broadcast must use exactly this string
		 * for onReceive to run.
		 */
		public static final String PROCESS_RESPONSE = "edu.garvotor.d1ma3.intent.action.PROCESS_RESPONSE";

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A missing extra gives null, which Gson turns into a null _MenuItem; updatePage
				// then catches the resulting NullPointerException and shows the failover message.
				String RequestResponseMessage = intent.getStringExtra("RequestResponseMessage");

				updatePage(RequestResponseMessage);
			} catch (Exception ex) {
				Log.e("MenuItem.onReceive", "ERROR: " + ex.toString());
			}
		}
	}
	// --- BroadcastReceiver for intent network responses
}
