package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Menu.MenuDrawer;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Custom ChildActivity class all the child-activities should be inherited from.
 */
public class D1ChildActivity extends Activity {
	public static final String CLASSNAME = "D1Child";
	
	private DataRequestReceiver DataRequestReceiver;
	
	protected String user;
	protected String roles;
	
	// Menu
    protected MenuDrawer mDrawer;
    
    
    /**
     * Prevents the user from enlarging or shrinking the global font size as indicated in system settings
     */
    @Override
	protected void attachBaseContext(Context newBase) {
		newBase.getResources().getConfiguration();
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        float fontScale = 1f;
        overrideConfiguration.fontScale = fontScale;
        // Setting fontScale to 1 before super.attachBaseContext makes resources load with unscaled
        // sp sizes, ignoring the system font size setting.
        Context context = newBase.createConfigurationContext(overrideConfiguration);
        
		super.attachBaseContext(context);
	}
	
	/**
	 * Restricts the app to not use Landscape mode, for better orientation view
	 * Retrieves user profile from SharedPreferences database.
	 * Adds font styling to the page
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must be requested before any content view is set, so subclasses call super.onCreate
        // before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Enable Up/Back Button on ActionBar
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Get the user
		SharedPreferences d1ma3 = getSharedPreferences("d1ma3", 0);
		// Only the user is read here. An empty string means nobody is signed in.
		user = d1ma3.getString("user", "");
        
        // Add font styling
        addFont();
    }
	
	/**
	 * Adds the appropriate font to all the text appearing on the page
	 */
	public void addFont () {
		// Set Font types
		Typeface Futura_Demi = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
		
		// Action Bar
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView title = (TextView) getWindow().findViewById(actionBarTitleId);
		if (title != null) {
			title.setTypeface(Futura_Demi);
			title.setTextSize(15);
		}
	}
    
	/**
	 * Goes back when the user selects an ActionBar item
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every options item, including the Up icon, acts as Back. Unlike D1Activity, it does not
		// toggle a drawer.
		onBackPressed();
	    return true;
	}
	
	/**
	 * Draws the activity to the screen from a pause or stop state. Registers a new instance of the
	 * DataRequestReceiver to receive PROCESS_RESPONSE broadcasts
	 */
	@Override
	public void onResume() {
		try {
	    	IntentFilter mStatusIntentFilter = new IntentFilter(DataRequestReceiver.PROCESS_RESPONSE);
	        mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// A fresh receiver is registered on each resume and unregistered in onPause, so
			// responses arrive only while in the foreground. The action string matches
			// D1Activity's, so both kinds of activity receive the same broadcasts.
			DataRequestReceiver = new DataRequestReceiver();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				registerReceiver(DataRequestReceiver, mStatusIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			}
			else { this.registerReceiver(DataRequestReceiver, mStatusIntentFilter); }
	    	
			super.onResume();
		} catch (Exception ex) { Log.e(CLASSNAME + ".onResume","ERROR: " + ex.toString()); }
	}
	
	/**
	 * Unregister DataRequestReceiver on pause state
	 */
	@Override
	public void onPause() {
		try {
			this.unregisterReceiver(DataRequestReceiver);
		} catch (Exception ex) { Log.e(CLASSNAME + ".onPause","ERROR: " + ex.toString()); }
		
		super.onPause();
	}
	
	/**
	 * Safely closes down the DataRequestReceiver
	 */
	@Override
    public void onDestroy() {
		try {
			// Normally already unregistered by onPause. The resulting IllegalArgumentException is
			// caught and logged.
			this.unregisterReceiver(DataRequestReceiver);
		} catch (Exception ex) { Log.e(CLASSNAME + ".onDestroy","ERROR: " + ex.toString()); }
		
		super.onDestroy();
	}

	/**
	 * Displays 'Error' or 'No Data Available' on the screen
	 * @param message Message to be displayed to the user on the screen
	 */
	public void failover(String message) {
		// Display failover message 'Error' || 'No Data Available'
		if (message.length() == 0) 
			message = "Unable to retreive data";
		
		// Replaces the whole content view, so the subclass's earlier views leave the screen.
		setContentView(R.layout.failover);
		TextView textview = (TextView)findViewById(R.id.message);
		textview.setText(message);
	}
	
	/**
	 * Handles a response; does nothing here and is overridden by implementing Activities
	 * @param response Response from the DataRequest parsed in various ways by implementing Activities
	 */
	public void updatePage(String response) {
	}
	
	/**
	 * Class used to recieve/filter broadcast Intents
	 * Facilitates communication between the Activity and the sender
	 */
    public class DataRequestReceiver extends BroadcastReceiver {
    	public static final String PROCESS_RESPONSE = "edu.garvotor.d1ma3.intent.action.PROCESS_RESPONSE";
	    
		/**
		 * Receive the broadcast Intent and pass the retreived message to updatePage
		 * @param context Calling Context
		 * @param intent Broadcast Intent
	     */
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	try {
		        String message = intent.getStringExtra("RequestResponseMessage");
		        
		        // Only the message extra is passed on, and it is null when absent. This runs on
		        // the main thread.
		        updatePage(message);
	    	} catch (Exception ex) { Log.e(CLASSNAME + ".DataRequest","ERROR: " + ex.toString()); }
	    }
    }
	
    
	/**
	 * Class that retreives data from the applicable endpoint after the user has been authenticated.
	 * The HTTP GET request includes the Authentication header and an internal timeout mechanism
	 */
	protected class AuthGetRequest extends AsyncTask<String, Void, String> {
	    // Sets the timeout to 30 seconds
		private static final int REGISTRATION_TIMEOUT = 3 * 1000;
	    /**
	     * Used for the read timeout and the pooled-connection wait. The connect timeout above is
	     * 3000 ms.
	     */
	    private static final int WAIT_TIMEOUT = 30 * 1000;
	    
	    /*
	     * (non-Javadoc)
	     * @see android.os.AsyncTask#doInBackground(Params[])
	     */
	    @Override
	    protected String doInBackground(String... uri) {
	    	// Each 200 response overwrites this. The result is the last successful body, or empty
	    	// if none succeeded.
	    	String responseString = "";
	    	
	    	// Implementation of the AsyncTask to retreive a response based on the supplied URI
	    	for (String link : uri) {
	    		HttpClient httpclient = new DefaultHttpClient();
	    		try {
		
			        // Set the timeout in milliseconds until a connection is established.
			        // The default value is zero, that means the timeout is not used. 
			        HttpParams httpParameters = httpclient.getParams();
			        HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
			        // Set the default socket timeout (SO_TIMEOUT) 
			        // in milliseconds which is the timeout for waiting for data.
			        HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
			        ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);
			        
					SharedPreferences d1ma3 = getSharedPreferences("d1ma3", 0);
					String un = d1ma3.getString("user", "");
					String authKey = d1ma3.getString("authKey", "");
					String xmsdate = Utils.getUTCdatetimeAsString();
			        // Same scheme as D1Activity: user, hash of link plus timestamp with newlines
			        // stripped, and the timestamp, joined by colons. No Referrer header is added
			        // here.
			        String sig = un+":"+Utils.generateHash(authKey, link + xmsdate).replace("\n", "")+":"+xmsdate;
					HttpGet httpget = new HttpGet(link);
					httpget.setHeader("Accept", "application/json");
					httpget.setHeader("Authorization", sig);
					
					
					HttpResponse response = httpclient.execute(httpget);
					StatusLine statusLine = response.getStatusLine();
					if(statusLine.getStatusCode() == HttpStatus.SC_OK){
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
						out.close();
						// Decoded with the platform default charset.
						responseString = out.toString();
					}
					else {
						Log.e(CLASSNAME + ".authGet","Could not retreive data: " + statusLine.getReasonPhrase());
						// Closing the content releases the connection after a non-200 status.
						response.getEntity().getContent().close();
						Log.e(CLASSNAME + ".authGet","Closing connection: " + statusLine.getReasonPhrase());
					}
	    		} catch (Exception ex) { Log.e(CLASSNAME + ".authGet","ERROR: " + ex.getMessage()); }
	    		finally { httpclient.getConnectionManager().shutdown(); }
	    	}
	        return responseString;
	    }
	    
	    /*
	     * (non-Javadoc)
	     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	     */
	    @Override
	    protected void onPostExecute(String result) {
	        // Pass the final result to the implementing Activity
			updatePage(result);
	    }
	}
}
