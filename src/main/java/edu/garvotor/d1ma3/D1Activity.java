package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Menu.MenuDrawer;
import edu.garvotor.d1ma3.Models._WWOrientation;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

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
 * Custom Activity class all the activities should be inherited from.
 */
public class D1Activity extends Activity {
	public static final String CLASSNAME = "D1Activity";
	
	private DataRequestReceiver DataRequestReceiver;
	
	protected String user;
	protected String roles;
	
	private boolean hideMenuDescriptionsEnabled;
	
	// Menu
    protected MenuDrawer mDrawer;
    
    
    // Context reference used by the inner request task
    private Context c;
    {
		// Set in the instance initializer, so it refers to this activity before onCreate runs.
		c = this;
	}
    
    
    /**
     * Prevents the user from enlarging or shrinking the global font size as indicated in system settings
     */
    @Override
	protected void attachBaseContext(Context newBase) {
		newBase.getResources().getConfiguration();
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        float fontScale = 1f;
        overrideConfiguration.fontScale = fontScale;
        // Setting fontScale to 1 before super.attachBaseContext makes every resource the activity
        // loads use unscaled sp sizes, so the system font size setting has no effect here.
        Context context = newBase.createConfigurationContext(overrideConfiguration);
        
		super.attachBaseContext(context);
	}
	
	/**
	 * Restricts the app to not use Landscape mode, for better orientation view
	 * Retrieves user profile from SharedPreferences database, and sets the
	 * Orientation item to only be visible if the Staff Role is in place and the
	 * Welcome Week application is in active-mode
	 * Adds font styling to the page
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before any content view is set, so subclasses must
        // call super.onCreate before their own setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Get the ActionBar corresponding to this Activity
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // Get the drawer width
        Resources resources = getResources();
        // Converts 220 dp to pixels, rounded to nearest. At density 1.5, 220 * 1.5 = 330.0, and
        // adding 0.5 then truncating gives 330. At density 2.625 it is 577.5 + 0.5, giving 578.
        float px = 220 * (resources.getDisplayMetrics().density);
        int menuSize = (int)(px + 0.5f);
        
        // Get the user & roles
		SharedPreferences d1ma3 = getSharedPreferences("d1ma3", 0);
		user = d1ma3.getString("user", "");
		roles = d1ma3.getString("userRoles", "");
		
		// Init Menu (drag mode 1, touch mode 1)
        mDrawer = MenuDrawer.attach(this, 1);
        mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        mDrawer.setMenuSize(menuSize);
        
        hideMenuDescriptionsEnabled = d1ma3.getBoolean("hideMenuDescriptionsEnabled", false);
        // An empty stored user means nobody is signed in. This case always uses the layout with
        // descriptions.
        if (user.equals("")) {
        	mDrawer.setMenuView(R.layout.left_menu);
        	disableAuthFeatures();
        }
        else {
        	if (hideMenuDescriptionsEnabled)
        		mDrawer.setMenuView(R.layout.left_menu_no_desc);
        	else
        		mDrawer.setMenuView(R.layout.left_menu);
        	
        	// These calls, and addFont below, look up views from the menu layout, so they must run
        	// after setMenuView.
        	checkOrientationStatus();
        	hideSignin();
        }	
        
        // Add font styling
        addFont();
    }
	
	/**
	 * Checks if an Orientation has been set and if it still within
	 *   the StartDate -> EndDate range. If so, display button on menu
	 */
	private void checkOrientationStatus() {
		// If set, display on menu
		if (roles.contains("welcome-week-")) {
			_WWOrientation orientation = getOrientation();
			// If nothing set, skip section
			if (orientation != null) {
				// If user has staff role, show alternative sub-text
				if (roles.contains("staff")) {
					LinearLayout orientationEntryLl = (LinearLayout) findViewById(R.id.WWEntryLl);
					TextView orientationEntryTextView = (TextView) findViewById(R.id.WWEntryDesc);
					TextView orientationEntryNameTextView = (TextView) findViewById(R.id.WWEntry);
					// An empty Name keeps the label from the layout.
					if (!orientation.Name.isEmpty()) {
						if (hideMenuDescriptionsEnabled)
							orientationEntryNameTextView.setText(orientation.Name);
						else
							orientationEntryNameTextView.setText(orientation.Name.toUpperCase());
					}
					if (!hideMenuDescriptionsEnabled && !orientation.DashboardText.isEmpty())
						orientationEntryTextView.setText(orientation.DashboardText);
					orientationEntryLl.setVisibility(View.VISIBLE);
				}

				// If current time is within StartDate -> EndDate, show the Orientation entry
				else  {
					// Get current date
			    	Date CURRENT_DATETIME = new GregorianCalendar().getTime();
			    	
			    	Date StartDate = null;
					Date EndDate = null;
					try {
						// No time zone is set on the format, so these times are read in the
						// device's default zone.
						StartDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(orientation.StartDate);
						EndDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(orientation.EndDate);
					} catch (Exception ex) { Log.e(CLASSNAME + ".checkStatus","ERROR: " + ex.toString()); }
					
			    	 //If current time is within StartDate -> EndDate, show the Orientation entry
			    	if (StartDate != null && EndDate != null && CURRENT_DATETIME.after(StartDate) && CURRENT_DATETIME.before(EndDate)) {
		    			LinearLayout orientationEntryLl = (LinearLayout) findViewById(R.id.WWEntryLl);
		    			orientationEntryLl.setVisibility(View.VISIBLE);
			    	}
				}
			}
		}
	}
	
	/**
	 * Gets a stored Orientation (if any)
	 * @return Orientation that user is registered
	 */
	private _WWOrientation getOrientation() {
		// The cache is opened per user, and the stored orientation is looked up by the role
		// string.
		ObjectCache storage = new ObjectCache(this, user);
		return storage.getOrientation(roles);
	}
    
    /**
     * Triggered on click of phone 'Back' button
     * 	 - Returns user to the appropriate Dashboard
     */
    @Override
    public void onBackPressed() {
    	// super.onBackPressed is never called, so Back always starts a dashboard on top of this
    	// activity instead of finishing it.
    	try {
	    	String activity = "GuestDashboard";
	    	if (user.length() > 0)
	    		activity = "UserDashboard";
	    	
	    	// Activities are found by reflection from the src_root prefix plus a simple class
	    	// name. A renamed class only produces a logged ClassNotFoundException.
	    	Class<?> cls = Class.forName(this.getResources().getString(R.string.src_root) + "." + activity);
			Intent toLaunch = new Intent().setClass(this, cls);
			startActivity(toLaunch);
    	} catch (Exception ex) { Log.e(CLASSNAME + ".onBack","ERROR: " + ex.toString()); }
   	 	return;
    }

	/**
	 * Adds the appropriate font to all the text appearing on the page
	 */
	public void addFont () {
		// Set Font types
		
		Typeface Futura_Light = Typeface.createFromAsset(getAssets(), "fonts/futura_light.otf");
		Typeface Futura_Condensed = Typeface.createFromAsset(getAssets(), "fonts/futura_con_med.otf");
		Typeface Futura_Demi = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
		Typeface Futura_Bold = Typeface.createFromAsset(getAssets(), "fonts/futura_bold.otf");
		
		// Action Bar
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		// The title view is found through the framework's own id name rather than a public
		// constant. getIdentifier returns 0 when that name does not exist.
		TextView title = (TextView) getWindow().findViewById(actionBarTitleId);
		if (title != null) {
			title.setTypeface(Futura_Demi);
			title.setTextSize(15);
		}
		
		// Menu Drawer
		TextView appName1 = (TextView) findViewById(R.id.appName1);
		TextView appName2 = (TextView) findViewById(R.id.appName2);
		
		TextView meLabel = (TextView) findViewById(R.id.meLabel);
		TextView findLabel = (TextView) findViewById(R.id.findLabel);
		TextView communityLabel = (TextView) findViewById(R.id.communityLabel);
		TextView appLabel = (TextView) findViewById(R.id.appLabel);
		

		appName1.setTypeface(Futura_Light);
		appName2.setTypeface(Futura_Light);
			
		meLabel.setTypeface(Futura_Bold);
		findLabel.setTypeface(Futura_Bold);
		communityLabel.setTypeface(Futura_Bold);
		appLabel.setTypeface(Futura_Bold);
	}
	
	/**
	 * Places the menu icons into a state-consistent format.
	 * 	 - IF user is not authenticated, grey out views that require authentication.
	 */
	public void disableAuthFeatures() {
		String[] authSections = getResources().getStringArray(R.array.auth_sections);
		for (String element : authSections) {
			// the "Desc" entries are skipped only where the menu shown has none
			if (findViewById(R.id.SigninDesc) == null && element.contains("Desc")) continue;
			// Entries in auth_sections are view id names resolved at runtime, so each must match
			// an id in the menu layout. Names containing "Ll" are treated as LinearLayout
			// containers, all others as TextViews.
			int resourceId = getResources().getIdentifier(element, "id", getPackageName());
			if (element.contains("Ll")) {
				LinearLayout textViewContainer = (LinearLayout) findViewById(resourceId);
				textViewContainer.setClickable(false);
			}
			else {
				TextView textView = (TextView) findViewById(resourceId);
				textView.setTextColor(Color.GRAY);
				textView.setClickable(false);
			}
		}
	}
	
	/**
	 * Switches out the links displayed on the menu
	 * 	 - Hides Signin and shows Signout
	 */
	public void hideSignin() {
		TextView signinTextview = (TextView)findViewById(R.id.Signin);
		signinTextview.setVisibility(View.GONE);
		
		// Hide subtext
		if (!hideMenuDescriptionsEnabled) {
			TextView signinDescTextview = (TextView)findViewById(R.id.SigninDesc);
			signinDescTextview.setVisibility(View.GONE);
		}
		
				
		TextView signoutTextview = (TextView)findViewById(R.id.Signout);
		signoutTextview.setVisibility(View.VISIBLE);
		
		if (!hideMenuDescriptionsEnabled) {
			TextView signoutDescTextview = (TextView)findViewById(R.id.SignoutDesc);
			signoutDescTextview.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * On a Menu Item Click, launches the associated Activity
	 * @param view From the menu item touched
	 */
	public void onMenuItemClick(final View view) {
		// Every menu item must carry its target as a String tag.
		String targetItem = (String) view.getTag();
		try {
			// If tag is 'Privacy', open external URL
			if (targetItem.equals("Privacy")) {
				Uri uri = Uri.parse(this.getResources().getString(R.string.PrivacyPolicy_URI));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Without an app to handle the URI, nothing happens. The external launches below
				// have no such check, so their ActivityNotFoundException falls to the outer catch
				// and is only logged.
				if (intent.resolveActivity(getPackageManager()) != null) {
				    startActivity(intent);
				}
				return;
			}
			
			// If tag is 'StudySpaces', open the LocalDashboard
			else if (targetItem.equals("StudySpaces") || targetItem.equals("CampusBuildings")
							|| targetItem.equals("OtherPlaces") || targetItem.equals("Food") || targetItem.equals("Shopping")) {
				
				String activity = "LocalDashboard";
		    	
		    	Class<?> cls = Class.forName(this.getResources().getString(R.string.src_root) + "." + activity);
				Intent toLaunch = new Intent().setClass(this, cls);
				// The original tag is passed on under "DeepLink".
				toLaunch.putExtra("DeepLink", targetItem);
				startActivity(toLaunch);
				return;
			}
			
			// Otherwise process as an Activity tag
			else {
				// If tag is Dashboard, reroute to appropriate Dashboard
				if (targetItem.equals("Dashboard")) {
			    	// Determine to go to Guest or User Dashboard
			    	if (user.length() > 0)
			    		targetItem = "UserDashboard";
			    	else
			    		targetItem = "GuestDashboard";
				}
				
				// If tag is Classes & user is Faculty, reroute to Faculty INSTEAD of Student
				if (targetItem.equals("StudentCourses") && roles.contains("faculty"))
					targetItem = "InstructorCourses";
				
				// If tag is NewsDrexelNow, store selected NewsFeed into SharedPreferences
				if (targetItem.equals("NewsFeedDrexelNow")) {
					SharedPreferences d1ma3 = getSharedPreferences("d1ma3", 0);
			        SharedPreferences.Editor editor = d1ma3.edit();
			        editor.putInt("news_selectedFeed", 1);
			        // commit writes synchronously, so the chosen feed is stored before NewsFeed
			        // starts. Feed 1 is DrexelNow and feed 0 is Triangle.
			        editor.commit();
			        targetItem = "NewsFeed";
				}
				// If tag is NewsTriangle, store selected NewsFeed into SharedPreferences
				else if (targetItem.equals("NewsFeedTriangle")) {
					SharedPreferences d1ma3 = getSharedPreferences("d1ma3", 0);
			        SharedPreferences.Editor editor = d1ma3.edit();
			        editor.putInt("news_selectedFeed", 0);
			        editor.commit();
			        targetItem = "NewsFeed";
				}
				
				// If target item is SuggestFeature, open up the UserVoice site in the user's default browser
				if (targetItem.equals("SuggestFeature")) {
					String url = "http://suggestions.example";
					Intent toLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(toLaunch);
				}
				// If target item is RateThisApp, allow the user to rate the app on Google Play
				else if (targetItem.equals("RateThisApp")) {
					String market = "market://details?id=edu.garvotor.d1ma3";
					Intent toLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
					startActivity(toLaunch);
				}
				// If target item is REportBug, send the user to the built-in mail client to send feedback
				else if (targetItem.equals("ReportBug")) {
					String android_version = Build.VERSION.RELEASE;
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"helpdesk@app.example"});
					i.putExtra(Intent.EXTRA_SUBJECT, "[CM-Android] Feedback");
					// The body carries the Android release and the signed-in user id.
					i.putExtra(Intent.EXTRA_TEXT   , "Android " + android_version + "; UserId: " + user + "\n\n" + "Sent from Campus Mobile");
					try {
					    startActivity(Intent.createChooser(i, "Send mail..."));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_LONG).show();
					}
				}
				// Otherwise, reroute to the Activity with this name
				else {
					Class<?> cls = Class.forName(this.getResources().getString(R.string.src_root) + "." + targetItem);
					Intent toLaunch = new Intent().setClass(this, cls);
					startActivity(toLaunch);
				}
			}
		} catch (Exception ex) { Log.e(CLASSNAME + ".onMenuClick","ERROR: " + ex.toString()); }
		// Runs even when the launch above failed, since every exception is caught and logged.
		mDrawer.setActiveView(view);
	}
	
	/**
	 * Opens the Menu to the side if user hits the 'Menu' button on their phone
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    // Every options item, including the Up icon enabled in onCreate, toggles the drawer.
	    mDrawer.toggleMenu();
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
			// responses are delivered only while the activity is in the foreground.
			DataRequestReceiver = new DataRequestReceiver();
			// From O on, the overload taking an export flag is used and the receiver is registered
			// as not exported.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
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
			// The receiver is normally already unregistered by onPause. The
			// IllegalArgumentException this then throws is caught and logged.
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
		
		// Replaces the whole content view, so views a subclass set up earlier leave the screen.
		setContentView(R.layout.failover);
		TextView textview = (TextView)findViewById(R.id.message);
		textview.setText(message);
	}
	
	/**
	 * Displays 'Error' or 'No Data Available' in HTML format on the screen
	 * @param message Message to be displayed to the user on the screen
	 */
	public void htmlFailover(String message) {
		// Display failover message 'Error' || 'No Data Available'
		if (message.length() == 0) 
			message = "Unable to retreive data";
		
		setContentView(R.layout.failover);
		WebView textview = (WebView)findViewById(R.id.html_message);
		// The message is rendered as HTML, so any markup in it is interpreted.
		textview.loadData(message, "text/html", "utf-8");
		textview.setVisibility(View.VISIBLE);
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
		        
		        // Only the message extra reaches updatePage, and it is null when the broadcast
		        // lacks that extra. onReceive runs on the main thread, so updatePage may touch
		        // views.
		        updatePage(message);
	    	} catch (Exception ex) { Log.e(CLASSNAME + ".onReceive","ERROR: " + ex.toString()); }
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
	     * Used both as the socket read timeout and as the wait for a pooled connection. The
	     * connect timeout above is 3 * 1000 = 3000 ms.
	     */
	    private static final int WAIT_TIMEOUT = 30 * 1000;
	    
	    /*
	     * (non-Javadoc)
	     * @see android.os.AsyncTask#doInBackground(Params[])
	     */
	    @Override
	    protected String doInBackground(String... uri) {
	    	// Each successful response overwrites this. With several links the result is the body
	    	// of the last one that returned 200, and it stays empty when none did.
	    	String responseString = "";
	    	
	    	// Implementation of the AsyncTask to retreive a response based on the supplied URI
	    	for (String link : uri) {
	    		// A new client is built for each link, so no connection is reused between
	    		// links.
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
			        
					// Credentials are read from preferences on every request, not from the user
					// field.
					SharedPreferences d1ma3 = getSharedPreferences("d1ma3", 0);
					String un = d1ma3.getString("user", "");
					String authKey = d1ma3.getString("authKey", "");
					String xmsdate = Utils.getUTCdatetimeAsString();
			        // The Authorization value is user, hash and timestamp joined by colons. The
			        // hash covers the exact link text followed by the same timestamp, so neither
			        // may change after this line. Newlines in the hash output are stripped because
			        // a header value cannot span lines.
			        String sig = un+":"+Utils.generateHash(authKey, link + xmsdate).replace("\n", "")+":"+xmsdate;
					HttpGet httpget = new HttpGet(link);
					httpget.setHeader("Accept", "application/json");
					httpget.setHeader("Authorization", sig);
					
					// Set Referrer for these endpoints
					if (link.contains("Faculty/Courses") || link.contains("Faculty/StudentRegistrations")
										|| link.contains("Candid") || link.contains("PhotoIdentity")) {
						// Sent only for links containing one of these paths, matched by substring.
						httpget.setHeader("Referrer", c.getResources().getString(R.string.API_d1m));
					}
					
					
					HttpResponse response = httpclient.execute(httpget);
					StatusLine statusLine = response.getStatusLine();
					if(statusLine.getStatusCode() == HttpStatus.SC_OK){
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
						out.close();
						// toString decodes the body with the platform default charset.
						responseString = out.toString();
					}
					else {
						Log.e(CLASSNAME + ".authGet","Could not retreive data: " + statusLine.getReasonPhrase());
						// Closing the content on a non-200 response releases the connection.
						response.getEntity().getContent().close();
						Log.e(CLASSNAME + ".authGet","Closing connection: " + statusLine.getReasonPhrase());
					}
	    		} catch (Exception ex) { Log.e(CLASSNAME + ".authGet","ERROR: " + ex.getMessage()); }
	    		finally { httpclient.getConnectionManager().shutdown(); }
	    	}
	        // doInBackground runs off the main thread. onPostExecute then hands this string to
	        // updatePage on the main thread.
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
