/*
 * Builds the signed-in user's home dashboard from cached data and keeps parts of it current with
 * background requests. onCreate reads the saved user and roles from the "d1ma3" preferences. With
 * no user it opens sign-in, and when the cached delta has expired and a network is up it goes to
 * Splash. Otherwise it inflates the layout and fills role-dependent sections from ObjectCache:
 * notifications, leave balances, card accounts, courses and today's schedule, orientation, and
 * ads. Ads, meal plans and orientation data are fetched by the two AsyncTask inner classes, whose
 * onPostExecute calls back into the matching update method on the UI thread. The shared preference
 * file carries user, roles, auth key, timestamps and display choices that several methods read and
 * write.
 */
package edu.garvotor.d1ma3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import edu.garvotor.d1ma3.Helpers.FontIconTypefaceHolder;
import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._ActiveCourse;
import edu.garvotor.d1ma3.Models._ActiveCourses;
import edu.garvotor.d1ma3.Models._Ad;
import edu.garvotor.d1ma3.Models._Ads;
import edu.garvotor.d1ma3.Models._Announcement;
import edu.garvotor.d1ma3.Models._Announcements;
import edu.garvotor.d1ma3.Models._ClassMeeting;
import edu.garvotor.d1ma3.Models._CourseAnnouncement;
import edu.garvotor.d1ma3.Models._CourseCalendarEntry;
import edu.garvotor.d1ma3.Models._CourseData;
import edu.garvotor.d1ma3.Models._CourseSection;
import edu.garvotor.d1ma3.Models._CourseSections;
import edu.garvotor.d1ma3.Models._DragonCardAccount;
import edu.garvotor.d1ma3.Models._DragonCardAccounts;
import edu.garvotor.d1ma3.Models._DragonCardMealPlan;
import edu.garvotor.d1ma3.Models._DragonCardMealPlans;
import edu.garvotor.d1ma3.Models._GradebookEntry;
import edu.garvotor.d1ma3.Models._Holds;
import edu.garvotor.d1ma3.Models._Interviews;
import edu.garvotor.d1ma3.Models._LeaveBalance;
import edu.garvotor.d1ma3.Models._LeaveBalances;
import edu.garvotor.d1ma3.Models._LmsCourseData;
import edu.garvotor.d1ma3.Models._MeDelta;
import edu.garvotor.d1ma3.Models._WWOrientation;
import edu.garvotor.d1ma3.Models._WWOrientations;
import edu.garvotor.d1ma3.Widgets.ExpandableHeightGridView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Every role check in this class is a substring test on the raw roles string, so "student" also
 * matches any longer role name that contains that text.
 */
public class UserDashboard extends D1Activity {
	private static final String ACTIVITY_NAME = "User Dashboard";
	private static final String CLASS_NAME    = "Dashboard";
	public static final String REQUEST_TYPE = "GET";
	/**
	 * Both are set at the start of onCreate, and every ObjectCache built here is keyed by user, so
	 * no cache method in this class gives a meaningful result before that point.
	 */
	private String user;
	private String roles;
	private static final String FAILOVER_MSG = "Could not load User Dashboard";
	/**
	 * Passed to failover when the cache holds no delta at all, which the user resolves with the
	 * refresh action that reopens Splash.
	 */
	private static final String NO_DATA_MSG = "Could not find User Dashboard data  -- try reloading manually by pressing the refresh icon in the action bar";
	/**
	 * Alias for the activity, used inside anonymous listeners and inner tasks where this would
	 * refer to the inner object rather than the activity.
	 */
	private Context context = this;
	/**
	 * Leave balances copied from the cache by displayNotifications and read later by the hours
	 * spinner listener. Each hours/days pair receives the same Balance value; the days figure is
	 * derived only at display time from the chosen hours per day.
	 */
	private Double _personalHours = 0.0;
	private Double _personalDaysBalance = 0.0;
	private Double _sickHours = 0.0;
	private Double _sickDaysBalance = 0.0;
	private Double _vacationHours = 0.0;
	private Double _vacationDaysBalance = 0.0;
	private Double _civicHours = 0.0;
	private Double _civicDaysBalance = 0.0;
	private Double _c19Hours = 0.0;
	private Double _c19DaysBalance = 0.0;
	// firebase analytics
    private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Requested in onCreate on API 23 and above, using INITIAL_REQUEST as the request code.
	 */
	private static final String[] PUSH_PERMS = new String[]{
			Manifest.permission.POST_NOTIFICATIONS
	};
	private static final int INITIAL_REQUEST = 1337;
	private static final int PUSH_REQUEST = INITIAL_REQUEST + 0;

	/**
	 * ContextCompat performs the grant check in the same way on every API level, so callers need
	 * no version test.
	 */
	private boolean hasPermission(String perm) {
		return(ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
	}

	private boolean canAccessPush() {
		return(hasPermission(Manifest.permission.POST_NOTIFICATIONS));
	}

	/**
	 * Adds two action items wired to the listeners below. A failure while building them is only
	 * logged, and the menu is still shown because true is returned regardless.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    try{
	    	menu.add("user")
	    		.setOnMenuItemClickListener(showUserId)
	    		.setIcon(R.drawable.ic_user)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add("refresh")
				.setOnMenuItemClickListener(reloadData)
				.setIcon(R.drawable.ic_action_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		catch(Exception e){
			Log.e(CLASS_NAME + ".onCreateMenu", "ERROR: " + e.getMessage());
		}
		return true;    
	}
    /**
     * A manual refresh goes through Splash with forceReload set, the same loading screen used when
     * the cache expires, rather than refetching inside this activity; this activity is not
     * finished here.
     */
    private final MenuItem.OnMenuItemClickListener reloadData = new MenuItem.OnMenuItemClickListener() {
	    public boolean onMenuItemClick(MenuItem item) {
            Intent intent = new Intent().setClass(context, Splash.class);
            intent.putExtra("forceReload", true);
            startActivity(intent);
	        return true;
	    }
	};    
    /**
     * Opens MyId; nothing about the user is put in the intent, so that screen must find the user
     * itself.
     */
    private final MenuItem.OnMenuItemClickListener showUserId = new MenuItem.OnMenuItemClickListener() {
	    public boolean onMenuItemClick(MenuItem item) {
            Intent intent = new Intent().setClass(context, MyId.class);
            startActivity(intent);
	        return true;
	    }
	};	    
	@Override
	public void onResume() {
	    super.onResume();
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	/**
	 * Order matters here. User and roles must be read before any cache access or role check, the
	 * expiry test runs before setContentView so a redirect never inflates the layout, and
	 * displayNotifications must run before the empty-state check that uses its result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// enable push
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			// The request is made on every creation of the dashboard; Android shows a prompt only
			// while the permission is still undecided.
			requestPermissions(PUSH_PERMS, INITIAL_REQUEST);
		}
		// firebase
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// One select_content event is logged per creation, with the localized home string as the
		// item name.
		Bundle analyticsBundle = new Bundle();
		analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.home_en));
		analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle);
		// get the saved username
		SharedPreferences settings = getSharedPreferences("d1ma3", 0);
		// The empty default makes a missing user fall through to the sign-in redirect below.
		user = settings.getString("user", "");
		roles = settings.getString("userRoles", "");
		Log.d(CLASS_NAME + ".onCreate","ROLES: " + roles);
		// if not user, redirect to login
		if (user.equals("")){
			// finish plus return stops the rest of onCreate, so no layout is inflated and no cache
			// is read without a user.
			startActivity(new Intent().setClass(this, Signin.class));
			finish();
			return;
		}
		// load fonts for glyphicons
		Typeface font_awesome_block = Typeface.createFromAsset(getAssets(), "fonts/fa-solid-900.ttf");
		try {
			// A failure to set up the icon font holder is only logged; the dashboard still loads,
			// just without those glyphs.
			FontIconTypefaceHolder.init(getAssets(), "fonts/fontawesome-webfont.ttf");
		}
		catch(Exception fe){
			Log.e(CLASS_NAME + ".onCreate","Could load FontIconTypefaceHolder: " + fe.toString());
		}
		try{
			// check for data
			ObjectCache oc = new ObjectCache(context, user);
			// The delta serves as the freshness marker for the dashboard: its LastRefreshed
			// timestamp, checked against the me_delta_cache_policy resource, decides whether to
			// reload through Splash.
			_MeDelta delta = oc.getMeDelta();
			if (delta == null){
				// if no data - prompt the user to reload manually
				failover(NO_DATA_MSG);
			} else{
				// if data is expired then call the API
			    int cachePolicy = Integer.parseInt(getString(R.string.me_delta_cache_policy));
			    boolean expired = Utils.isCacheExpired(delta.LastRefreshed, cachePolicy);
			    // Expired data is refreshed only when a connection is up; offline, the stale cache
			    // is still rendered below instead of leaving the user with nothing.
			    if(expired){
	        		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	        		// if there is a connection
	        		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
	        	        // Splash reloads the data; finishing removes this stale dashboard from the
	        	        // back stack so it is not returned to.
	        	        startActivity(new Intent().setClass(context, Splash.class));
	        			finish();
	        			return;
	        		}
			    }
	            // dynamically load the view
				setContentView(R.layout.user_dashboard);	
			    // fonts
			    Typeface futura = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
			    TextView notificationLabel = (TextView) findViewById(R.id.notificationLabel);
			    TextView leaveBalancesLabel = (TextView) findViewById(R.id.leaveBalancesLabel);
			    TextView dragoncardLabel = (TextView) findViewById(R.id.dragoncardLabel);
			    TextView coursesLabel = (TextView) findViewById(R.id.coursesLabel);
			    TextView scheduleLabel = (TextView) findViewById(R.id.scheduleLabel);
			    TextView mealPlansLabel = (TextView) findViewById(R.id.mealPlansLabel);
			    TextView adsLabel = (TextView) findViewById(R.id.adsLabel);
			    TextView adsLabelIcon = (TextView) findViewById(R.id.adsLabelIcon);
			    // Section headings share the futura face, while adsLabelIcon uses the solid icon
			    // font so its glyph character renders as an icon.
			    adsLabel.setTypeface(futura);
			    adsLabelIcon.setTypeface(font_awesome_block);
			    notificationLabel.setTypeface(futura);
			    leaveBalancesLabel.setTypeface(futura);
			    dragoncardLabel.setTypeface(futura);
			    coursesLabel.setTypeface(futura);
			    scheduleLabel.setTypeface(futura);
			    mealPlansLabel.setTypeface(futura);
				// notifications from activity
			    boolean notificationsDisplayed = displayNotifications();
				// orientation
				if(roles.contains("welcome-week-")){
					loadOrientation(roles);
				}
				// courses
				boolean coursesDisplayed = false;
				if(roles.contains("student")){
					// Only students get the course and schedule grids; for other roles
					// coursesDisplayed stays false.
					coursesDisplayed = displayCoursesData();
				}
				// end progress bar
				if(roles.contains("faculty")){
					setProgressBarIndeterminateVisibility(Boolean.FALSE);
				}
				else if(roles.contains("staff")){
					setProgressBarIndeterminateVisibility(Boolean.FALSE);
				}
				// display no notifications text
				if ( (!notificationsDisplayed && !roles.contains("student")) ||
						(!notificationsDisplayed && !coursesDisplayed && roles.contains("student"))){
					TextView tv = (TextView) findViewById(R.id.noData);
				    tv.setVisibility(View.VISIBLE);
				}
				// check if token is valid, if not sign out
				checkSession();
				// register this app download
				registerApp();
				// check if there is an update
				checkAppNote();
				// scroll to top
				ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		        scrollView.smoothScrollTo(0, 0);
		        // ww
		        checkOrientationStatus();
		        // ads
		        loadAds();
			}
		} 
		catch(Exception e){
			// Any exception in the rendering path, for example a missing view, replaces the
			// dashboard with the generic failover message.
			Log.e(CLASS_NAME + ".onCreate", "ERROR: " + e.getMessage());
			failover("Could not load User Dashboard");
		}
	}

	/**
	 * Cached ads are drawn whenever they exist, and an expired copy also triggers a fetch whose
	 * result redraws the panel through AuthGetRequest.onPostExecute. Expiry uses the
	 * academics_cache_policy resource. With no cache, only the fetch runs.
	 */
	public void loadAds(){
    	_Ads ads = getAds();
    	if (ads != null){
		    int cachePolicy = Integer.parseInt(getString(R.string.academics_cache_policy));
		    boolean expired = Utils.isCacheExpired(ads.LastRefreshed, cachePolicy);
		    if(expired){
		    	// make the API call and get the latest data
				makeAdsApiCall();
				// show the stale data
				updateAdsPanel(ads);
		    }
		    else{
				updateAdsPanel(ads);
		    }
    	}
    	else{
    		// make the API call
			makeAdsApiCall();
    	}
	}
    
    /**
     * Reads common_ads.bin from app storage with a fresh Kryo instance. A missing or unreadable
     * file is logged and yields null, which loadAds treats as no cache. Unlike the ObjectCache
     * reads, the file name does not include the user.
     */
    public _Ads getAds(){
		Kryo kryo = new Kryo();
	    String filename = getFilesDir()+"/common_ads.bin";
	    _Ads ads = null;
	    Input input = null;
	    try {
	    	input = new Input(new FileInputStream(filename));
	    	ads = kryo.readObject(input, _Ads.class);
	    }
	    catch(Exception e){
			Log.e(CLASS_NAME + ".getFeedData", "ERROR: " + e.toString());
		}
	    finally {
	    	// Closing in finally releases the file handle even when deserialization throws.
	    	if (input != null) {
	    		input.close();
	    	}
	    }
    	return ads;
    }	
	/**
	 * Entry point for a network response: the JSON is turned into _Ads by
	 * ObjectCache.deserializeAds and then drawn by the overload below.
	 */
	public void updateAdsPanel(String json){
		Log.d(CLASS_NAME + ".updateAds", json);
		ObjectCache oc = new ObjectCache(context, user);
		updateAdsPanel(oc.deserializeAds(json));	
	}
	
	/**
	 * Fills up to five fixed slots, adLayout0 to adLayout4, from a shuffled list, so the order
	 * changes on each draw and ads past the fifth are not shown that time. Each slot prefers the
	 * mobile image and mobile alt text when non-empty, renders title and description as HTML, and
	 * hides the description when empty or the title when HideTitle is set. Exceptions are only
	 * logged, so slots already filled stay visible.
	 */
	public void updateAdsPanel(_Ads ads){
		try{
	    	// end progress bar
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
		    // fonts
		    Typeface futura = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
		    Typeface font_awesome_block = Typeface.createFromAsset(getAssets(), "fonts/fa-solid-900.ttf");
		    
			// internal ads
			ArrayList<_Ad> internalAds = new ArrayList<_Ad>();
			if(ads != null){
				if((ads != null && ads.Ads != null && ads.Ads.length > 0)){
					internalAds.addAll(Arrays.asList(ads.Ads));
					// randomly order the list
					Collections.shuffle(internalAds);
					TextView tv = (TextView) findViewById(R.id.adsLabel);
					tv.setTypeface(futura);	
					TextView tvi = (TextView) findViewById(R.id.adsLabelIcon);
					tvi.setTypeface(font_awesome_block);	
					LinearLayout adsPanel = (LinearLayout) findViewById(R.id.internalAdsPanel);
					adsPanel.setVisibility(View.VISIBLE);
					// layout 0
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.adLayout0);
					ImageView img = (ImageView) findViewById(R.id.adImg0);
					// Alt text falls back to AltText when AltTextMobile is null or empty, and the
					// result becomes the image's accessibility description.
					String altTextA = internalAds.get(0).AltText;
					String altText = (internalAds.get(0).AltTextMobile != null && !internalAds.get(0).AltTextMobile.isEmpty()) ? internalAds.get(0).AltTextMobile : altTextA;
					img.setContentDescription(altText);
					// For slot 0 this listener is replaced further down by adClickHandler, which
					// reads the link from the view tag instead.
					img.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v){
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(internalAds.get(0).Link));
				    		startActivity(browserIntent);
						}
					});					
					TextView adTitle = (TextView) findViewById(R.id.adTitleText0);
					TextView adText = (TextView) findViewById(R.id.adDescriptionText0);
	                // image
					String img_url = internalAds.get(0).Image;
					// MobileImage replaces Image only when it is non-null and non-empty.
					if (internalAds.get(0).MobileImage != null && !internalAds.get(0).MobileImage.isEmpty()) {
						img_url = internalAds.get(0).MobileImage;
					}
	                // Glide loads the image asynchronously into the slot and shows the app image
	                // if the load fails.
	                Glide.with(context).load(img_url).error(R.drawable.app_image).into(img);
	                if (internalAds.get(0).Title != null && !internalAds.get(0).Title.isEmpty()){
	    				adTitle.setText(Html.fromHtml(internalAds.get(0).Title));
	                }
	    			if (internalAds.get(0).Description != null && !internalAds.get(0).Description.isEmpty()){
	    				adText.setText(Html.fromHtml(internalAds.get(0).Description));
	    			}
	    			else{
	    				adText.setVisibility(View.GONE);
	    			}
	    			// Slot 0 resolves its link through the tag set on the next line, while slots 1
	    			// to 4 capture their list index in their own listeners.
	    			img.setOnClickListener(adClickHandler);
	    			img.setTag(internalAds.get(0).Link);
	    			if(internalAds.get(0).HideTitle){
	    				adTitle.setVisibility(View.GONE);
	    			}
	    			layout.setVisibility(View.VISIBLE);
	                // Each further slot is filled only when the shuffled list is long enough;
	                // three ads fill slots 0, 1 and 2 and leave slots 3 and 4 at their layout
	                // default.
	                if(internalAds.size()>1){
						// layout 1
						RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.adLayout1);
						ImageView img1 = (ImageView) findViewById(R.id.adImg1);
						String altText1A = internalAds.get(1).AltText;
						String altText1 = (internalAds.get(1).AltTextMobile != null && !internalAds.get(1).AltTextMobile.isEmpty()) ? internalAds.get(1).AltTextMobile : altText1A;
						img1.setContentDescription(altText1);
						img1.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v){
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(internalAds.get(1).Link));
					    		startActivity(browserIntent);
							}
						});						
						TextView adTitle1 = (TextView) findViewById(R.id.adTitleText1);
						TextView adText1 = (TextView) findViewById(R.id.adDescriptionText1);
		    			// image
		    			String img_url1 = internalAds.get(1).Image;
		    			if (internalAds.get(1).MobileImage != null && !internalAds.get(1).MobileImage.isEmpty()) {
		    				img_url1 = internalAds.get(1).MobileImage;
		    			}
		                Glide.with(context).load(img_url1).error(R.drawable.app_image).into(img1);
		                if (internalAds.get(1).Title != null && !internalAds.get(1).Title.isEmpty()){
		    				adTitle1.setText(Html.fromHtml(internalAds.get(1).Title));
		                }
		    			if (internalAds.get(1).Description != null && !internalAds.get(1).Description.isEmpty()){
		    				adText1.setText(Html.fromHtml(internalAds.get(1).Description));
		    			}
		    			else{
		    				adText1.setVisibility(View.GONE);
		    			}
		    			if(internalAds.get(1).HideTitle){
		    				adTitle1.setVisibility(View.GONE);
		    			}
		    			layout1.setVisibility(View.VISIBLE);
	                }
	                if(internalAds.size()>2){
						// layout 2
						RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.adLayout2);
						ImageView img1 = (ImageView) findViewById(R.id.adImg2);
						String altText2A = internalAds.get(2).AltText;
						String altText2 = (internalAds.get(2).AltTextMobile != null && !internalAds.get(2).AltTextMobile.isEmpty()) ? internalAds.get(2).AltTextMobile : altText2A;
						img1.setContentDescription(altText2);
						img1.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v){
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(internalAds.get(2).Link));
					    		startActivity(browserIntent);
							}
						});							
						TextView adTitle1 = (TextView) findViewById(R.id.adTitleText2);
						TextView adText1 = (TextView) findViewById(R.id.adDescriptionText2);
		    			// image
		    			String img_url1 = internalAds.get(2).Image;
		    			if (internalAds.get(2).MobileImage != null && !internalAds.get(2).MobileImage.isEmpty()) {
		    				img_url1 = internalAds.get(2).MobileImage;
		    			}
		                Glide.with(context).load(img_url1).error(R.drawable.app_image).into(img1);
		                if (internalAds.get(2).Title != null && !internalAds.get(2).Title.isEmpty()){
		    				adTitle1.setText(Html.fromHtml(internalAds.get(2).Title));
		                }
		    			if (internalAds.get(2).Description != null && !internalAds.get(2).Description.isEmpty()){
		    				adText1.setText(Html.fromHtml(internalAds.get(2).Description));
		    			}
		    			else{
		    				adText1.setVisibility(View.GONE);
		    			}
		    			if(internalAds.get(2).HideTitle){
		    				adTitle1.setVisibility(View.GONE);
		    			}
		    			layout1.setVisibility(View.VISIBLE);
	                }
	                if(internalAds.size()>3){
						// layout 3
						RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.adLayout3);
						ImageView img1 = (ImageView) findViewById(R.id.adImg3);
						String altText3A = internalAds.get(3).AltText;
						String altText3 = (internalAds.get(3).AltTextMobile != null && !internalAds.get(3).AltTextMobile.isEmpty()) ? internalAds.get(3).AltTextMobile : altText3A;
						img1.setContentDescription(altText3);
						img1.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v){
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(internalAds.get(3).Link));
					    		startActivity(browserIntent);
							}
						});							
						TextView adTitle1 = (TextView) findViewById(R.id.adTitleText3);
						TextView adText1 = (TextView) findViewById(R.id.adDescriptionText3);
		    			// image
		    			String img_url1 = internalAds.get(3).Image;
		    			if (internalAds.get(3).MobileImage != null && !internalAds.get(3).MobileImage.isEmpty()) {
		    				img_url1 = internalAds.get(3).MobileImage;
		    			}
		                Glide.with(context).load(img_url1).error(R.drawable.app_image).into(img1);
		                if (internalAds.get(3).Title != null && !internalAds.get(3).Title.isEmpty()){
		    				adTitle1.setText(Html.fromHtml(internalAds.get(3).Title));
		                }
		    			if (internalAds.get(3).Description != null && !internalAds.get(3).Description.isEmpty()){
		    				adText1.setText(Html.fromHtml(internalAds.get(3).Description));
		    			}
		    			else{
		    				adText1.setVisibility(View.GONE);
		    			}
		    			if(internalAds.get(3).HideTitle){
		    				adTitle1.setVisibility(View.GONE);
		    			}
		    			layout1.setVisibility(View.VISIBLE);
	                }	                
	                // The fifth slot is the last one. With seven ads, two are not shown on this
	                // draw, though the next shuffle may pick them.
	                if(internalAds.size()>4){
						// layout 4
						RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.adLayout4);
						ImageView img1 = (ImageView) findViewById(R.id.adImg4);
						String altText4A = internalAds.get(4).AltText;
						String altText4 = (internalAds.get(4).AltTextMobile != null && !internalAds.get(4).AltTextMobile.isEmpty()) ? internalAds.get(4).AltTextMobile : altText4A;
						img1.setContentDescription(altText4);
						img1.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v){
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(internalAds.get(4).Link));
					    		startActivity(browserIntent);
							}
						});							
						TextView adTitle1 = (TextView) findViewById(R.id.adTitleText4);
						TextView adText1 = (TextView) findViewById(R.id.adDescriptionText4);
		    			// image
		    			String img_url1 = internalAds.get(4).Image;
		    			if (internalAds.get(4).MobileImage != null && !internalAds.get(4).MobileImage.isEmpty()) {
		    				img_url1 = internalAds.get(4).MobileImage;
		    			}
		                Glide.with(context).load(img_url1).error(R.drawable.app_image).into(img1);
		                if (internalAds.get(4).Title != null && !internalAds.get(4).Title.isEmpty()){
		    				adTitle1.setText(Html.fromHtml(internalAds.get(4).Title));
		                }
		    			if (internalAds.get(4).Description != null && !internalAds.get(4).Description.isEmpty()){
		    				adText1.setText(Html.fromHtml(internalAds.get(4).Description));
		    			}
		    			else{
		    				adText1.setVisibility(View.GONE);
		    			}
		    			if(internalAds.get(4).HideTitle){
		    				adTitle1.setVisibility(View.GONE);
		    			}
		    			layout1.setVisibility(View.VISIBLE);
	                }		                
				}
			}			
		}
		catch(Exception e){
			Log.e(CLASS_NAME + ".updatePage", "ERROR: " + e.toString());
		}		
	}	    
    /**
     * Opens the URL stored as the view's tag; the tag must be set before a click can happen, as
     * updateAdsPanel does for slot 0.
     */
    private View.OnClickListener adClickHandler = new View.OnClickListener(){
       	public void onClick(View v){
    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString()));
    		startActivity(browserIntent);
    	}
    };     
    
	/**
	 * Staff holding a welcome-week role get a selector listing the cached orientations. Other
	 * welcome-week users see their own orientation panel only between its start and end dates.
	 * Runs from onCreate with cached data and again after GetRequest delivers fresh data.
	 */
	private void checkOrientationStatus() {
		if(roles.contains("welcome-week-") && roles.contains("staff")){
			_WWOrientations orientations = getOrientations();
			if(orientations != null){
				showOrientationSpinner(orientations);
			}			
		}
		else if(roles.contains("welcome-week-")){
			_WWOrientation orientation = getOrientation();
			if(orientation != null){
				try{
					final GregorianCalendar cal = new GregorianCalendar();
					final Date now = cal.getTime();
				    // Both dates are parsed in the device's default time zone with this fixed
				    // pattern; a parse failure is logged and the panel stays hidden.
				    Date currentTimestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(orientation.StartDate);
				    Date currentEnd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(orientation.EndDate);
				    // check if now is between Welcome Week days
				    if(now.after(currentTimestamp) && now.before(currentEnd)){
				    	showOrientationPanel(orientation);
				    }
				}
				catch(Exception e){
					Log.e(CLASS_NAME + ".checkStatus", e.getMessage());
				}
			}			
		}
	}

	private _WWOrientation getOrientation(){
		ObjectCache oc = new ObjectCache(context, user);
		return oc.getOrientation(roles);
	}
	private _WWOrientations getOrientations(){
		ObjectCache oc = new ObjectCache(context, user);
		return oc.getOrientations();
	}	
	
	/**
	 * Lists orientation roles whose lower-cased name contains "ug" or "gr", after a placeholder at
	 * index 0. Choosing a real entry clears per-orientation cached files, stores the role as
	 * ww_role and opens WWSplash.
	 */
	private void showOrientationSpinner(_WWOrientations orientations){
	    // fonts
	    Typeface futura = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
	    TextView wwLabel = (TextView) findViewById(R.id.wwLabel);
	    wwLabel.setTypeface(futura);
	    wwLabel.setVisibility(View.VISIBLE);
	    Spinner spinner = (Spinner) findViewById(R.id.wwSpinner);
	    // Spinner Drop down elements
	    ArrayList<String> list = new ArrayList<String>();
	    list.add("Select Orientation...");
	    if(orientations != null){
	    	// Iterates orientations.Data directly, so the cached object must carry a non-null
	    	// list.
	    	for(_WWOrientation transfer : orientations.Data){
	    		if(transfer.Role.toLowerCase().contains("ug") || transfer.Role.toLowerCase().contains("gr")){
	    			list.add(transfer.Role);
	    		}
	    	}
	    }	    
	    // Creating adapter for spinner
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
	    // Drop down layout style - list view with radio button
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    // attaching data adapter to spinner
	    spinner.setAdapter(dataAdapter);
	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	    	@Override
	    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
	    		String selectedRole = parent.getItemAtPosition(position).toString();
	    		// Spinners report their initial selection as well, so the placeholder is ignored
	    		// here to avoid a redirect before the user picks anything.
	    		if(!selectedRole.contains("Select Orientation...")){
	    			// delete cached ww data except the orientations list
	    			for (File file : getFilesDir().listFiles()) {
	    				String fname = file.getPath();
	    				if(fname.contains("_ww_orientations")){
	    					//do nothing
	    				}
	    				else if(fname.contains("_ww_")){
		    				file.delete();	
		    				Log.d(CLASS_NAME + ".wwSelect", "deleted file: " + fname);
	    				}
	    		    }
	    			// save selected role
					SharedPreferences settings = context.getSharedPreferences("d1ma3", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("ww_role", selectedRole);
					// commit writes synchronously, so ww_role is already stored when WWSplash
					// starts.
					editor.commit();
	    			// redirect to ww to view data
			       	Intent intent = new Intent().setClass(context, WWSplash.class);
		        	startActivity(intent);
	    		}

	    	}
	    	@Override
	    	public void onNothingSelected(AdapterView<?> arg0) {}
	    });	    
    	spinner.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the label and text; Name (upper-cased) and DashboardText replace the layout defaults
	 * only when non-empty.
	 */
	private void showOrientationPanel(_WWOrientation orientation){
	    // fonts
	    Typeface futura = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
	    TextView wwLabel = (TextView) findViewById(R.id.wwLabel);
	    TextView wwText = (TextView) findViewById(R.id.ww);
	    wwLabel.setTypeface(futura);
	    wwLabel.setVisibility(View.VISIBLE);
	    wwText.setVisibility(View.VISIBLE);
	    if(orientation != null){
		    if(!orientation.Name.isEmpty()){
		       	wwLabel.setText(orientation.Name.toUpperCase());
		    }
		    if(!orientation.DashboardText.isEmpty()){
		    	wwText.setText(orientation.DashboardText);	
		    }
	    }
	    // The text disables its own clicks on the first tap, so a second tap before WWSplash opens
	    // does nothing.
	    wwText.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v){
	    		v.setClickable(false);
		       	setProgressBarIndeterminateVisibility(Boolean.TRUE);
		       	Intent intent = new Intent().setClass(context, WWSplash.class);
	        	startActivity(intent);	        	
	    	}
	    });
	}
	/**
	 * Signs the user out when the stored auth timestamp is older than 13 days: 13 × 86,400,000 ms
	 * = 1,123,200,000 ms. A missing timestamp defaults to 0, whose expiry lies 13 days after the
	 * epoch, so a user without one is signed out.
	 */
	private void checkSession(){
		try{
		    SharedPreferences settings = getSharedPreferences("d1ma3", 0);
		    long authKeyTsMs = settings.getLong("authKeyTsMs", 0L);
		    long currentTime = new Date().getTime();
		    // 13 days (millis)
		    long authKeyExpTsMs = authKeyTsMs + 1123200000L;
		    if (authKeyExpTsMs < currentTime){
		    	// Signout is started but this activity is not finished here.
		    	startActivity(new Intent(this, Signout.class));
		    }
		    
		}
		catch(Exception e){
			Log.e(CLASS_NAME + ".checkSession", "ERROR: " + e.getMessage());
		}
	}	
	/**
	 * Reports this install once per preference file. The registerAppDownload flag is written only
	 * after the service request is queued, so an exception before that point leaves the flag false
	 * and the attempt repeats on the next launch.
	 */
	private void registerApp(){
		try{
			// register this app download
		    SharedPreferences settings = getSharedPreferences("d1ma3", 0);
		    boolean registerAppDownload = settings.getBoolean("registerAppDownload", false);
	    	if (!registerAppDownload){
			    // get client version
			    String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			    // The full URI is the API_d1m base followed by the registration path template from
			    // resources.
			    String regUri = getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_RegisterAppDownload_URI);
			    String deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			    // The space is pre-encoded because the value goes into a URL; release "13" gives
			    // "Android%2013".
			    String clientOs = "Android%20" + Build.VERSION.RELEASE;
			    // The template's {DEVICEID}, {CLIENTVERSION} and {CLIENTOS} placeholders are
			    // replaced by plain text substitution; a placeholder absent from the template is
			    // simply not filled.
			    regUri = regUri.replace("{DEVICEID}", deviceId);
			    regUri = regUri.replace("{CLIENTVERSION}", versionName);
			    regUri = regUri.replace("{CLIENTOS}", clientOs);
		    	// call the api using the background service
		        Intent cService = new Intent(this, DataService.class);
		        cService.putExtra("RequestUri", regUri);
		        cService.putExtra("RequestType", "VOID_GET");
		        startService(cService);
		        // save setting so not fired again
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putBoolean("registerAppDownload", true);
		        // The version reported is also stored as clientVersion alongside the flag.
		        editor.putString("clientVersion", versionName);
		        editor.commit();
	    	}
		}    			
	    catch(Exception e) {
			Log.e(CLASS_NAME + ".registerApp", "ERROR: " + e.getMessage());
	    }    	
	}

	/**
	 * Asks Play Core for update info asynchronously; the success listener runs later and opens
	 * AppNotice when the store offers a higher version code than the installed one. If the
	 * installed code cannot be read it stays 0, so any available code above 0 opens the notice.
	 */
	public void checkAppNote() {
		try {
			AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
			appUpdateManager.getAppUpdateInfo().addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
				int appUpdateAvailableVersionCode = appUpdateInfo.availableVersionCode();
				int appUpdateInstalledVersionCode = 0;
				try {
					appUpdateInstalledVersionCode = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (appUpdateAvailableVersionCode > appUpdateInstalledVersionCode) {
					// open activity
					startActivity(new Intent().setClass(this, AppNotice.class));
				}
			});
		} catch (Exception e) {
			Log.e("Dashboard.checkAppNote", "ERROR: " + e.getMessage());
		}
	}

	/**
	 * Builds the orientation URI from roles and fetches it with GetRequest when a network is up.
	 * Admins get the unfiltered list because the role query is removed; other welcome-week users
	 * get their own role substituted and saved as ww_role. For roles
	 * ["student","welcome-week-ug"], splitting on commas and stripping brackets and quotes yields
	 * "welcome-week-ug".
	 */
	public void loadOrientation(String roles){
		ObjectCache oc = new ObjectCache(context, user);
		String wwUri = getResources().getString(R.string.API_duapp4) + getResources().getString(R.string.API_WW_Orientation_URI);
		// The admin test comes first because "welcome-week-admin" also matches the general
		// "welcome-week-" test below.
		if(roles.contains("welcome-week-admin")){
			wwUri = wwUri.replace("?role={ROLE}", "");
		}
		else if(roles.contains("welcome-week-")){
			String[] rolesArray = roles.split(",");
			String wwRole = "";
			// When several roles match, the last one in the list wins.
			for(String role : rolesArray){
				role = role.replace("[", "");
				role = role.replace("]", "");
				role = role.replace("\"", "");
				if(role.contains("welcome-week-")){
					wwRole = role;
				}
			}
			wwUri = wwUri.replace("{ROLE}", wwRole);
			SharedPreferences settings = context.getSharedPreferences("d1ma3", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("ww_role", wwRole);
			editor.commit();
		}
		//call the api
		Log.d("D1Activity.loadOrientation",wwUri);
	    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    // if there is a connection
	    if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
	    	 new GetRequest().execute(wwUri);
	    }	        	
	}
	/**
	 * Called only from the card accounts section of displayNotifications, so meal plans are
	 * requested only when card accounts exist.
	 */
	public void getMealPlans(){
		Log.d(CLASS_NAME + ".getMeals","making API call");
		// make the api call
		makeMealPlanApiCall();
    }
	/**
	 * Network entry point: the JSON goes through ObjectCache.deserializeMealPlans and is drawn by
	 * the overload below.
	 */
	public void updateMealPlanPanel(String json){
		Log.d(CLASS_NAME + ".updateMeals", json);
	  	// create an object cache
		ObjectCache oc = new ObjectCache(context, user);
		updateMealPlanPanel(oc.deserializeMealPlans(json));	    
	}
	@SuppressLint("NewApi")	
	public void updateMealPlanPanel(_DragonCardMealPlans mealPlans){
	    LinearLayout ll = (LinearLayout)findViewById(R.id.mealPlans);
	    TextView llLabel = (TextView)findViewById(R.id.mealPlansLabel);
	    try{
		    if(mealPlans.Data.Data.length > 0){
		    	// Converts 5 dp to pixels with rounding; at density 2.0 this gives (int)(10.5) =
		    	// 10 px.
		    	final float scale = getResources().getDisplayMetrics().density;
				int margin =  (int) (5 * scale + 0.5f);
		    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
				params.setMargins(0, margin, 0, margin);
		    	for(_DragonCardMealPlan mealPlan : mealPlans.Data.Data){
			    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    View view = inflater.inflate(R.layout.meal_plans_row, ll, false);
				    TextView title = (TextView) view.findViewById(R.id.mealDescription);
				    TextView swipeQty = (TextView) view.findViewById(R.id.swipeQuantity);
				    TextView swipeMeas = (TextView) view.findViewById(R.id.swipeMeasure);
				    TextView xhgQty = (TextView) view.findViewById(R.id.exchangeQuantity);
				    TextView xhgMeas = (TextView) view.findViewById(R.id.exchangeMeasure);
			    	mealPlan.ShowDailySwipes.booleanValue();
			    	if(mealPlan.MealDescription != null){
					    title.setText(mealPlan.MealDescription);	    		
			    	}
			    	// The swipe line needs both quantity and measure. SwipeQuantityLabel "3" with
			    	// measure "week" gives "3 available this week", while any measure containing
			    	// "day" ends in " today" instead.
			    	if(mealPlan.SwipeQuantity != null && mealPlan.SwipeMeasure != null){
					    swipeQty.setText(mealPlan.SwipeLabel);
				    	String swipeMeasureStr = mealPlan.SwipeQuantityLabel + " available";
				    	// check whether the period is "day"
				    	if (mealPlan.SwipeMeasure.contains("day")){
					    	swipeMeasureStr += " today";
				    	}
				    	else{
					    	swipeMeasureStr += " this " + mealPlan.SwipeMeasure;
				    	}
					    swipeMeas.setText(swipeMeasureStr);		
			    	}
			    	else{
			    		swipeQty.setVisibility(View.GONE);
			    		swipeMeas.setVisibility(View.GONE);
			    	}
			    	// Exchanges additionally require a non-empty ExchangeLabel; otherwise both
			    	// exchange views are hidden.
			    	if(mealPlan.ExchangeQuantity != null && mealPlan.ExchangeMeasure != null && !mealPlan.ExchangeLabel.isEmpty()){
				    	xhgQty.setText(mealPlan.ExchangeLabel);
				    	String exchangeMeasureStr = mealPlan.ExchangeQuantityLabel + " available";
				    	// check whether the period is "day"
				    	if (mealPlan.ExchangeMeasure.contains("day")){
				    		exchangeMeasureStr += " today";
				    	}
				    	else{
				    		exchangeMeasureStr += " this " + mealPlan.ExchangeMeasure;
				    	}	    				    	
					    xhgMeas.setText(exchangeMeasureStr);
			    	}
			    	else{
				    	xhgMeas.setVisibility(View.GONE);
				    	xhgQty.setVisibility(View.GONE);
			    	}
			    	ll.addView(view);
					// line
					View line = new View(this);
					line.setLayoutParams(params);
					line.setBackgroundColor(Color.parseColor("#686868")); 
					ll.addView(line);			    	
		    	}
			    llLabel.setVisibility(View.VISIBLE);
			    ll.setVisibility(View.VISIBLE);
		    }
		}
	    catch(Exception e) {
			Log.e(CLASS_NAME + ".updateMeals", "ERROR: " + e.getMessage());
	    }	
	}
	
	/**
	 * Fetches only when connected; offline the request is skipped and nothing here reschedules it.
	 */
	private void makeAdsApiCall(){
		String adsUri = getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_Ads_URI);
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    // if there is a connection
	    if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
	    	 // The ads URI must contain "InternalAds" for AuthGetRequest to route the response to
	    	 // updateAdsPanel.
	    	 new AuthGetRequest().execute(adsUri);
	    }			
	}	
	
	private void makeMealPlanApiCall(){
		String mealPlanUri = getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_DragonCardMealPlans_URI);
	    //call the api
	    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    // if there is a connection
	    if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
	    	 // The URI must contain "MealPlans" for AuthGetRequest to route the response to
	    	 // updateMealPlanPanel.
	    	 new AuthGetRequest().execute(mealPlanUri);
	    }		
	}	
    

	/**
	 * Fills the notification links, leave balances and card accounts from cached objects, and
	 * returns true when holds, unread announcements, interviews, leave balances or card accounts
	 * produced content. Each section hides its own views when its data is null or empty. The
	 * progress spinner is stopped at the end even if an exception cut the sections short.
	 */
	public boolean displayNotifications(){
		ObjectCache oc = new ObjectCache(context, user);
	    _MeDelta me = oc.getMeDelta();
	    _Holds holds = oc.getHolds();
	    _Announcements announcements = oc.getAnnouncements();
	    _Interviews interviews = oc.getInterviews();
	    _LeaveBalances leaveBalances = oc.getLeaveBalances();
	    _DragonCardAccounts dragonCardAccounts = oc.getDragonCardAccounts();
	    TextView notificationLabel = (TextView) findViewById(R.id.notificationLabel);
		TextView holdsLink = (TextView) findViewById(R.id.holds);
		TextView announcementsLink = (TextView) findViewById(R.id.announcements);
		TextView coopLink = (TextView) findViewById(R.id.coop);
		TextView dragoncardLabel = (TextView) findViewById(R.id.dragoncardLabel);
		TextView leaveBalancesLabel = (TextView) findViewById(R.id.leaveBalancesLabel);
		LinearLayout leaveBalancesLayout = (LinearLayout) findViewById(R.id.leaveBalances);
	    // get viewed announcements
	    SharedPreferences settings = getSharedPreferences("d1ma3", 0);
	    // Viewed announcement IDs are stored per user as a comma-separated string; an empty value
	    // splits into one empty entry, so the inner loop below still runs once per announcement.
	    String viewedAnnouncementsStr = settings.getString(user + "_viewedAnnouncements", "");
	    String[] viewedAnnouncements = viewedAnnouncementsStr.split(",");
	    int hasAnnouncements = 0;
	    int hasHolds = 0;
	    int hasDragonCard = 0;
	    int hasLeaveBalances = 0;
	    int hasInterviews = 0;
	    try{
			// make links inactive
			if(!roles.contains("student")){
				notificationLabel.setVisibility(View.GONE);
				holdsLink.setVisibility(View.GONE);
				announcementsLink.setVisibility(View.GONE);
				coopLink.setVisibility(View.GONE);
			}
			else{	
		    	if(holds != null){
		    		//v_holds
		        	if(holds.Data == null){
			    		holdsLink.setVisibility(View.GONE);
			    	}
		    		else if(holds.Data.Data.length > 0){
		    			hasHolds = 1;
			    		// One hold reads "1 Hold"; three read "3 Holds".
			    		String holdsStr = holds.Data.Data.length > 1 ? "s": "";
			    		holdsLink.setText(holds.Data.Data.length + " Hold" + holdsStr);
			    		holdsLink.setTextColor(Color.parseColor("#2d96cc"));
			    		holdsLink.setTextSize(20);
						// The link disables itself on the first click, so a repeated tap before
						// Holds opens does nothing; the same pattern is used for announcements and
						// co-op links.
						holdsLink.setOnClickListener(new View.OnClickListener(){
						   	public void onClick(View v){
						   		v.setClickable(false);
						       	setProgressBarIndeterminateVisibility(Boolean.TRUE);
						       	Intent intent = new Intent().setClass(context, Holds.class);
					        	startActivity(intent);						   			
						   	}
						});
			    	}
			    	else{
			    		holdsLink.setVisibility(View.GONE);
			    	}
		    	}
		    	else{
		    		holdsLink.setVisibility(View.GONE);
		    	}
	
		        // v_announcements
		    	if(announcements != null){
		    		if(announcements.Data == null){
		         		announcementsLink.setVisibility(View.GONE);
		         	}
		         	else{
		         		// count viewed announcements and ones not from the current year
		     	    	int alreadyViewedCnt = 0;
		     	    	int notCurrentYearCnt = 0;
		     			if(announcements.Data.length > 0){
			         		// An announcement counts as viewed if its ID is in the stored list or
			         		// the server marks it dismissed or read. The flag check sits inside
			         		// the ID loop, so it needs at least one stored entry to run, which the
			         		// split above guarantees.
			         		for (_Announcement b : announcements.Data) {
			         			String al = b.AnnouncementID.toString();
			         			boolean already_viewed = false;
			             		for (int i = 0; i < viewedAnnouncements.length; i++) {
			             		    if(viewedAnnouncements[i].equals(al)){
			             		    	already_viewed = true;
			             		    	break;
			             		    }
			                		else if(b.IsDismissed || b.IsRead){
				                		already_viewed = true;
				                		break;
				                	}
			             		}
			             		// mark announcements viewed, or count one not from the current year once
			             		if(already_viewed){
			             			alreadyViewedCnt += 1;
			             		}	             			
			             		else if(!Utils.isCurrentYear(b.Date)) {
			             			notCurrentYearCnt += 1;
			             		}
		                	}
		     			}
	     				// Unread equals total minus viewed minus unviewed ones from another year;
	     				// 5 announcements with 2 viewed and 1 from an earlier year leave 2, shown
	     				// as "2 Personal Announcements".
	     				int unreadAnnouncements = announcements.Data.length > 0 ? (announcements.Data.length - (alreadyViewedCnt + notCurrentYearCnt)) : 0;
	     				if(unreadAnnouncements > 0){
			    			hasAnnouncements = 1;
			        		String announcementsStr = unreadAnnouncements > 1 ? "s": "";
			        		announcementsLink.setText(unreadAnnouncements + " Personal Announcement" + announcementsStr);
			        		announcementsLink.setTextColor(Color.parseColor("#2d96cc"));
			        		announcementsLink.setTextSize(20);
			        		announcementsLink.setOnClickListener(new View.OnClickListener(){
							   	public void onClick(View v){
							   		v.setClickable(false);
							       	setProgressBarIndeterminateVisibility(Boolean.TRUE);
							       	Intent intent = new Intent().setClass(context, Announcements.class);
						        	startActivity(intent);	        		
							   	}
							});
	     				}
	     				else{
	     		    		announcementsLink.setVisibility(View.GONE);
	     				}
		         	}				
		    	}
		    	else{
		    		announcementsLink.setVisibility(View.GONE);
		    	}
		    	
		    	//v_cec_interviews
				if(interviews != null){
					// One interview reads "1 Co-op interview scheduled on-campus in the next
					// week"; more add an "s".
					if(interviews.Data.Data.length > 0){
						hasInterviews = 1;
						//display
						String interviewsStr = interviews.Data.Data.length > 1 ? "s": "";
						coopLink.setText(interviews.Data.Data.length + " Co-op interview" + interviewsStr + " scheduled on-campus in the next week");
						coopLink.setTextColor(Color.parseColor("#2d96cc"));
						coopLink.setTextSize(20);
						coopLink.setOnClickListener(new View.OnClickListener(){
						   	public void onClick(View v){
						   		v.setClickable(false);
						       	setProgressBarIndeterminateVisibility(Boolean.TRUE);
						       	Intent intent = new Intent().setClass(context, Coop.class);
					        	startActivity(intent);						   			
						   	}
						});	
					}
					else{
			    		coopLink.setVisibility(View.GONE);
			    	}
				}
				else{
		    		coopLink.setVisibility(View.GONE);
		    	}		    	
		    	// hide if nothing displayed
		    	if( hasInterviews == 0 && hasAnnouncements == 0 && hasHolds == 0){
					notificationLabel.setVisibility(View.GONE);
		    	}
			}
	    	// import leave balances
	    	if(roles.contains("staff")){
	        	if(leaveBalances != null){
		        	if(leaveBalances.Data.Data.length > 0){
		        		// hours spinner
				        Spinner spinner = (Spinner) findViewById(R.id.hours_spinner);
				        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.leave_balances_hours, R.layout.hours_spinner_tv);
				        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        spinner.setAdapter(adapter);	
						// get the hours preference from shared prefrerences
				        Integer selectedBalHours = settings.getInt("leave_balances_hours", 8);
				        
				        TextView personalBalanceTitle = (TextView) findViewById(R.id.personalLabel);
				        TextView sickBalanceTitle = (TextView) findViewById(R.id.sickLabel);
				        TextView vacationBalanceTitle = (TextView) findViewById(R.id.vacationLabel);
				        TextView civicBalanceTitle = (TextView) findViewById(R.id.civicLabel);
				    	// Leave codes are matched by substring, and a later entry with the same
				    	// code overwrites an earlier one; titles replace the label text only when
				    	// non-empty.
				    	for (_LeaveBalance leaveBalance : leaveBalances.Data.Data){
				    		if(leaveBalance.LeaveCode.contains("PER")){
				    			_personalHours = leaveBalance.Balance;
				    			_personalDaysBalance = leaveBalance.Balance;
					    		if(!leaveBalance.Title.isEmpty()){
					    			personalBalanceTitle.setText(leaveBalance.Title);
					    		}
				    		}
				    		if(leaveBalance.LeaveCode.contains("SIC")){
				    			_sickHours = leaveBalance.Balance;
				    			_sickDaysBalance = leaveBalance.Balance;
				    			if(!leaveBalance.Title.isEmpty()){
				    				sickBalanceTitle.setText(leaveBalance.Title);	
				    			}
				    		}
				    		if(leaveBalance.LeaveCode.contains("VAC")){
				    			_vacationHours = leaveBalance.Balance;
				    			_vacationDaysBalance = leaveBalance.Balance;
					    		if(!leaveBalance.Title.isEmpty()){
					    			vacationBalanceTitle.setText(leaveBalance.Title);	
					    		}
				    		}
				    		if(leaveBalance.LeaveCode.contains("CET")){
				    			_civicHours = leaveBalance.Balance;
				    			_civicDaysBalance = leaveBalance.Balance;
					    		if(!leaveBalance.Title.isEmpty()){
					    			civicBalanceTitle.setText(leaveBalance.Title);
					    		}
				    		}
				    	}
						// set balance in hours
				        if(!selectedBalHours.equals(null)){
				        	// Selects the entry whose text is the stored hours followed by
				        	// "hr/days", so 8 looks for "8hr/days" in the leave_balances_hours
				        	// array.
				        	String stringLocationSelected = selectedBalHours.toString() + "hr/days";
				            int spinnerPosition = adapter.getPosition(stringLocationSelected);
		            	    spinner.setSelection(spinnerPosition);
		            	}
				        // All balance figures are written only inside this listener, so they
				        // appear once the spinner reports a selection; the chosen hours per day
				        // are saved and reused on the next visit.
				        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				    	    @Override
				    	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				    	    	// set selected daysHours
				    	    	String holderHours = parent.getItemAtPosition(position).toString().replaceAll("[^0-9]", "");
				    	    	Integer selectedHours = Integer.parseInt(holderHours);
					    	    SharedPreferences settings = getSharedPreferences("d1ma3", 0);
						        SharedPreferences.Editor editor = settings.edit();
						        editor.putInt("leave_balances_hours", selectedHours);
						        editor.commit();
						        // update the ui
						        TextView persHours = (TextView) findViewById(R.id.personalHours);
						        TextView persDays = (TextView) findViewById(R.id.personalDays);
						        TextView sickHours = (TextView) findViewById(R.id.sickHours);
						        TextView sickDays = (TextView) findViewById(R.id.sickDays);
						        TextView vacationHours = (TextView) findViewById(R.id.vacationHours);
						        TextView vacationDays = (TextView) findViewById(R.id.vacationDays);
						        TextView civicHours = (TextView) findViewById(R.id.civicHours);
						        TextView civicDays = (TextView) findViewById(R.id.civicDays);				        
						        //personal
						        if(_personalHours == 0){
						        	persHours.setText("0.00");
						        	persDays.setText("0.0");
						        }
						        else{
						        // Days are whole days plus a half when at least 4 hours remain,
						        // whatever the hours per day. At 8 per day, 20 hours gives 2 days
						        // with 4 left, so "2.5"; 25 hours gives 3 with 1 left, so "3.0".
						        int leftoverHours = (int) (_personalHours % selectedHours);
						        String xDays = Integer.valueOf((int) (_personalDaysBalance / selectedHours)).toString();
						        if(leftoverHours >= 4){
						        	xDays += ".5";
						        }
						        else{
						        	xDays += ".0";
						        }
						        Double hours = _personalHours;
						        // A default DecimalFormat follows the device locale, so the
						        // grouping and decimal separators can differ; exactly two decimals
						        // are shown, for example "20.00".
						        DecimalFormat f2 = new DecimalFormat();
						        f2.setMinimumFractionDigits(2);
						        f2.setMaximumFractionDigits(2);
						        persHours.setText(f2.format(hours));
						        persDays.setText(xDays);
						        }
						        //civic duty days
						        if(_civicHours == 0){
						        	civicHours.setText("0.00");
						        	civicDays.setText("0.0");
						        }
						        else{
						        // Same derivation as personal leave; with 10-hour days, 27 hours
						        // gives 2 days with 7 left, so "2.5".
						        int leftoverHours = (int) (_civicHours % selectedHours);
						        String xDays = Integer.valueOf((int) (_civicDaysBalance / selectedHours)).toString();
						        if(leftoverHours >= 4){
						        	xDays += ".5";
						        }
						        else{
						        	xDays += ".0";
						        }
						        Double hours = _civicHours;
						        DecimalFormat f2 = new DecimalFormat();
						        f2.setMinimumFractionDigits(2);
						        f2.setMaximumFractionDigits(2);
						        civicHours.setText(f2.format(hours));
						        civicDays.setText(xDays);
						        }
						        //sick days
						        if(_sickHours == 0){
						        	sickHours.setText("0.00");
						        	sickDays.setText("0.0");
						        }
						        else{
						        int leftoverHours = (int) (_sickHours % selectedHours);
						        String xDays = Integer.valueOf((int) (_sickDaysBalance / selectedHours)).toString();
						        if(leftoverHours >= 4){
						        	xDays += ".5";
						        }
						        else{
						        	xDays += ".0";
						        }
						        Double hours = _sickHours;
						        DecimalFormat f2 = new DecimalFormat();
						        f2.setMinimumFractionDigits(2);
						        f2.setMaximumFractionDigits(2);
						        sickHours.setText(f2.format(hours));
						        sickDays.setText(xDays);
						        }
						        // vacation days
						        if(_vacationHours == 0){
						        	vacationHours.setText("0.00");
						        	vacationDays.setText("0.0");
						        }
						        else{
						        int leftoverHours = (int) (_vacationHours % selectedHours);
						        String xDays = Integer.valueOf((int) (_vacationDaysBalance / selectedHours)).toString();
						        if(leftoverHours >= 4){
						        	xDays += ".5";
						        }
						        else{
						        	xDays += ".0";
						        }
						        Double hours = _vacationHours;
						        DecimalFormat f2 = new DecimalFormat();
						        f2.setMinimumFractionDigits(2);
						        f2.setMaximumFractionDigits(2);
						        vacationHours.setText(f2.format(hours));
						        vacationDays.setText(xDays);
						        }				        
				    	    }

				    	    @Override
				    	    public void onNothingSelected(AdapterView<?> parent) {

				    	    }
				    	});    				    	
		        		hasLeaveBalances = 1;
		        	}
		        	else{
		        		leaveBalancesLayout.setVisibility(View.GONE);
		        		leaveBalancesLabel.setVisibility(View.GONE);
		        	}
	        	}
	    	}
	    	else{
	    		leaveBalancesLayout.setVisibility(View.GONE);
        		leaveBalancesLabel.setVisibility(View.GONE);
	    	}	    	
	    	
		    //v_cashnet
	    	if(dragonCardAccounts != null){
	        	if(dragonCardAccounts.Data == null){
		    		dragoncardLabel.setVisibility(View.GONE);
		    	}
	    		else if(dragonCardAccounts.Data.Data.length > 0){
		    		hasDragonCard = 1;
			    	final float scale = getResources().getDisplayMetrics().density;
			    	int margin =  (int) (5 * scale + 0.5f);
		    		LinearLayout dragoncard = (LinearLayout) findViewById(R.id.dragoncardAccounts);
		        	LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f);
		    		LinearLayout.LayoutParams paramsControl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				     LinearLayout.LayoutParams paramsNote = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				     paramsText.setMargins(0, margin, 0, 0);
				     paramsControl.setMargins(0, margin, 0, margin);
				    paramsNote.setMargins(0, 0, 0, margin);
				     // Counts accounts drawn so far so the divider below can be skipped after the
				     // last one.
				     int count = 0;
				     for (_DragonCardAccount dca : dragonCardAccounts.Data.Data) {
				    	 String planTitle = dca.PlanDescription;
				    	 String note = "";
				    	 // check if planDescription contains a note after a dash
				    	 int dashIndex = dca.PlanDescription.indexOf("-");
				    	 if(dashIndex != -1){
				    		 String[] descriptions = dca.PlanDescription.split("-");
				    		 planTitle = descriptions[0];
				    		 note = descriptions[1];
				    	 }
				    	 // round off to 2 decimals
				    	 Double balanceF = Double.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(dca.Balance));
				    	 // Any PlanId containing "30" has 500 subtracted before display, so a
				    	 // balance of 620.00 shows as $120.00.
				    	 if(dca.PlanId.contains("30")){
				    		 balanceF = balanceF - 500;
				    	 }
			    	    NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.US);
			    	    LinearLayout linearLayout = new LinearLayout(this);
			    	    linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
			    	    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			    	    TextView title = new TextView(this);
			    	    TextView balanceTV = new TextView(this);
			    	    // title add
			    	    title.setLayoutParams(paramsControl);
						title.setText(planTitle);
						title.setTextSize(16);
			    	    //balance add
			    	    if(dca.PlanId.equals("178") && balanceF < 1.0){
			    	    	balanceTV.setText("Checked out");
			    	    }
			    	    else if(dca.PlanId.equals("178") && balanceF < 2.0){
			    	    	balanceTV.setText("Checked in");
			    	    }
			    	    else{
							// US currency formatting gives values like "$1,234.50" and "-$12.00".
							balanceTV.setText(defaultFormat.format(balanceF));	
			    	    }
			    	    balanceTV.setGravity(Gravity.RIGHT);
			    	    balanceTV.setLayoutParams(paramsText);
			    	    balanceTV.setTextSize(16);
						//add textviews
			    	    linearLayout.addView(title);
			    	    linearLayout.addView(balanceTV);					    	    
						// add to dragoncard layout
				         dragoncard.addView(linearLayout);
			         	if(note.length() > 0){
			         		TextView noteView = new TextView(this);
			         		noteView.setText(note);
			         		noteView.setTextSize(12);
			         		noteView.setTextColor(Color.GRAY);
			         		noteView.setLayoutParams(paramsNote);
				        	dragoncard.addView(noteView);  		
			         	}
						count += 1;
						// check if the last dca
						if(dragonCardAccounts.Data.Data.length > count){
							// line
							View line = new View(this);
							line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
							line.setBackgroundColor(Color.parseColor("#686868")); 
							dragoncard.addView(line); 
						}
			         }
				     // transaction link
				     View line = new View(this);
				     line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
				     line.setBackgroundColor(Color.parseColor("#686868")); 
				     dragoncard.addView(line); 
				     TextView dragoncardTransactionsLink = new TextView(this);
				     dragoncardTransactionsLink.setLayoutParams(paramsControl);
				     dragoncardTransactionsLink.setText("View Recent Transactions");
				     dragoncardTransactionsLink.setTextSize(16);
				     dragoncardTransactionsLink.setTextColor(Color.parseColor("#2d96cc"));
				     dragoncardTransactionsLink.setOnClickListener(showTransactions);
				     dragoncard.addView(dragoncardTransactionsLink);
			         // add daily meal swipes
			 		TextView mealSwipesLink = (TextView) findViewById(R.id.mealSwipesLink);
			 		mealSwipesLink.setOnClickListener(showMealSwipes);
			 		getMealPlans();
				     
	    		}
		    	else{
		    		dragoncardLabel.setVisibility(View.GONE);
		    	}
	    	}		    
		    else{
		    	dragoncardLabel.setVisibility(View.GONE);
		    }		
		} 
		catch(Exception e){
			Log.e(CLASS_NAME + ".activityData", "ERROR: " + e.getMessage());
		}	    
		// end progress bar
		setProgressBarIndeterminateVisibility(Boolean.FALSE);
		// Any one section with content is enough for true, which the caller uses to decide whether
		// the empty-state text appears.
		if (hasLeaveBalances > 0 || hasDragonCard > 0 || hasInterviews > 0 || hasAnnouncements > 0 || hasHolds > 0){
			return true;
		}
		return false;
	}	
	
	
	/**
	 * Finds the cached active-course record used to tell which items of a course have been viewed;
	 * returns null when there is no cache, no match or an error.
	 */
	private _ActiveCourse getActiveCourse(String crn){
		try{
	        ObjectCache oc = new ObjectCache(context, user);
			_ActiveCourses ac = oc.getActiveCourses();
			if (ac != null){
				for (_ActiveCourse course : ac.ActiveCourses) {
				  // The first active course whose CrnTerm appears in crn with no digit next to it
				  // wins.
				  if (Utils.containsCourseKey(crn, course.CrnTerm)){
					  return course;
				  }
				}
			}
			return null;
		}
		catch(Exception e){
			Log.e(CLASS_NAME + ".getCourses", "ERROR: " + e.getMessage());
		}
		return null;
	}	
	
	/**
	 * For students, builds two grids from cached LMS data and course sections: courses with new
	 * announcements, events or grades, and today's class meetings sorted by start time. Returns
	 * true whenever the LMS cache has at least one course, even if both grids end up empty, and
	 * false when there is no data or an exception occurs.
	 */
	public boolean displayCoursesData(){
		// end progress bar
		setProgressBarIndeterminateVisibility(Boolean.FALSE);
		ObjectCache oc = new ObjectCache(context, user);
	    _LmsCourseData lmsData = oc.getLmsCourseData();
	    _CourseSections sections = oc.getCourseSections();
	    if(lmsData != null){
	    	try{
		    	if (lmsData.Data.size() > 0){
		    		ArrayList<HashMap<String,String>> courseList = new ArrayList<HashMap<String,String>>();
					for (_CourseData lmsCourse : lmsData.Data) {
						// check if viewed ((lms to active course))
						int newAnnouncements = 0;
						int newActivities = 0;
						int newFiles = 0;
						String crn = lmsCourse.CrnTerm;
						// The active-course record holds the IDs already viewed for this course;
						// without one, every item below counts as new.
						_ActiveCourse active = getActiveCourse(crn);
						String subjectCode = "";
						String courseNumber = "";
						String title = "";	
						String sectionNumber = "";
						String description = "";	
						String extra = "";	
						boolean matchFound = false;
						// if the course has been viewed
						if(active != null){
							// announcements
							if(lmsCourse.Announcements != null && lmsCourse.Announcements.Data != null){
								// reduce to unique course announcements
								ArrayList<Double> uniqueAnnouncementIds = new ArrayList<Double>();
								// Repeated IDs in the feed are counted once, and a unique ID is
								// new unless it appears in the active course's
								// ViewedAnnouncements.
								for(_CourseAnnouncement announcement : lmsCourse.Announcements.Data){
									boolean skipAnnouncement = false;
									// check if an announcement exists with the same id
									for(Double id : uniqueAnnouncementIds){
										if(announcement.AnnouncementID==id){
											skipAnnouncement = true;
										}
									}
									if(skipAnnouncement){
										//if a match found do not increment counter
									}
									else{
										uniqueAnnouncementIds.add(announcement.AnnouncementID);
										// not found - check if viewed
										boolean isNew1 = true;
										for(Double id : active.ViewedAnnouncements){
											if(announcement.AnnouncementID==id){
												isNew1 = false;
											}
										}
										if(isNew1){
											newAnnouncements += 1;
										}
									}
								}
							}
							// events
							if(lmsCourse.CalendarEntries != null && lmsCourse.CalendarEntries.Data != null){
								// reduce to unique calendar entries
								ArrayList<Double> uniqueEntryIds = new ArrayList<Double>();
								// Same counting as announcements, checked against ViewedEvents.
								for(_CourseCalendarEntry activity : lmsCourse.CalendarEntries.Data){
									// check if a activity exists with the same id
									boolean skipEntry = false;
									for(Double id : uniqueEntryIds){
										if(activity.CalendarEntryID==id){
											skipEntry = true;
										}
									}
									if(skipEntry){
										//if a match found do not increment counter
									}
									else{
										uniqueEntryIds.add(activity.CalendarEntryID);
										// not found - check if viewed
										boolean isNew1 = true;
										for(Double id : active.ViewedEvents){
											if(activity.CalendarEntryID==id){
												isNew1 = false;
											}
										}
										if(isNew1){
											newActivities += 1;
										}
									}
								}
							}
							// grades
							if(lmsCourse.GradebookEntries != null && lmsCourse.GradebookEntries.Data != null){
								// reduce to unique gradebook entries
								ArrayList<Double> uniqueFileIds = new ArrayList<Double>();
								// Same counting again, checked against ViewedGrades.
								for(_GradebookEntry file : lmsCourse.GradebookEntries.Data){
									// check if a grade exists with the same id
									boolean skipFile = false;
									for(Double id : uniqueFileIds){
										if(file.GradebookEntryID==id){
											skipFile = true;
										}
									}
									if(skipFile){
										//if a match found do not increment counter
									}
									else{
										uniqueFileIds.add(file.GradebookEntryID);
										// not found - check if viewed
										boolean isNew1 = true;
										for(Double id : active.ViewedGrades){
											if(file.GradebookEntryID==id){
												isNew1 = false;
											}
										}
										if(isNew1){
											newFiles += 1;
										}
									}
								}
							}	
						}
						// no active course - set new counts to totals
						else{
							// Without an active-course record every entry counts as new, repeats
							// included, so 4 announcements give "4 new announcements".
							if(lmsCourse.Announcements != null && lmsCourse.Announcements.Data != null && lmsCourse.Announcements.Data.size() > 0){
								newAnnouncements += lmsCourse.Announcements.Data.size();
							}
							if(lmsCourse.CalendarEntries != null && lmsCourse.CalendarEntries.Data != null && lmsCourse.CalendarEntries.Data.size() > 0){
								newActivities += lmsCourse.CalendarEntries.Data.size();
							}
							if(lmsCourse.GradebookEntries != null && lmsCourse.GradebookEntries.Data != null && lmsCourse.GradebookEntries.Data.size() > 0){
								newFiles += lmsCourse.GradebookEntries.Data.size();
							}
						}
						
						// add course data
						HashMap<String,String> map = new HashMap<String,String>();
						extra = "";
						// Builds a summary such as "1 new announcement, 3 new events"; the
						// trailing ", " is cut off below.
						if(newAnnouncements==1){
							extra += newAnnouncements + " new announcement, ";
						}
						else if(newAnnouncements>1){
							extra += newAnnouncements + " new announcements, ";
						}
						if(newActivities==1){
							extra += newActivities + " new event, ";
						}
						else if(newActivities>1){
							extra += newActivities + " new events, ";
						}
						if(newFiles==1){
							extra += newFiles + " new grade, ";
						}
						else if(newFiles>1){
							extra += newFiles + " new grades, ";
						}						
						if(extra.length() > 0){
							// remove last ", "
							extra = extra.substring(0, extra.length()-2);
						}
						// find the course title and description - must exist in sections or it can't be viewed anyways
						if(sections != null){
							// A section matches when its Crn, a dot and its TermCode equal the
							// course's CrnTerm, so Crn "101" with term "T1" matches "101.T1". The
							// title becomes subject, number and section, like "ABC 123-001"; if
							// several sections match, the last one wins.
							for(_CourseSection section : sections.Data.Data) {
								String sCrn = section.Crn + "." + section.Term.TermCode;
								if(crn.equals(sCrn)){
									// course description
									subjectCode = section.SubjectCode;
									courseNumber = section.CourseNumber;
									sectionNumber = section.Section;
									description = section.CourseTitle;
									title = subjectCode + " " + courseNumber + "-" + sectionNumber;
									matchFound = true;
								}
							}
						}
						// Courses with nothing new are left out, and a course with news but no
						// matching section is also left out because it has no title.
						if(newAnnouncements>0 || newActivities>0 || newFiles>0){
							// course data
							map.put("extra", extra);
							map.put("title", title);
							map.put("description", description);
							map.put("crnTerm", crn);
							if(matchFound){
								courseList.add(map);
							}
						}				
					}
					
					// courses today - run after course loop as need to get some data
					ArrayList<HashMap<String,String>> scheduleList = new ArrayList<HashMap<String,String>>();
					HashMap<String,String> cb_map = new HashMap<String,String>();
					// Meetings are kept when DaysOfWeek contains the day string from
					// Utils.getDayOfWeek, the subject does not contain "EXAM", and the current
					// time lies strictly inside the meeting's start and end dates.
					String day = Utils.getDayOfWeek();
					// run through each section for a course schedule
					if(sections != null && sections.Data != null && sections.Data.Data != null){							
						for(_CourseSection section : sections.Data.Data){	
							for(_ClassMeeting classMeeting : section.ClassMeetings){
								if(classMeeting.DaysOfWeek.contains(day) && !section.SubjectCode.contains("EXAM")){
									// get current timestamp
									Calendar cal = Calendar.getInstance();
									long mStart = Utils.getMillisFromServerTimestamp(classMeeting.StartDate);
									long mEnd = Utils.getMillisFromServerTimestamp(classMeeting.EndDate);
									long currentMillis = cal.getTimeInMillis();
									if(currentMillis > mStart && currentMillis < mEnd){
								    	// get the start time
								    	String startTime = (classMeeting.StartTime != null) ? Utils.convertCourseTS(classMeeting.StartTime) : "";
							    		// StartTime and EndTime are parsed as integers here; a
							    		// non-numeric value throws, and the outer catch makes the
							    		// whole method return false.
							    		Integer mealTime = (classMeeting.StartTime != null) ? Integer.parseInt(classMeeting.StartTime) : null;
							    		Integer mealEndTime = (classMeeting.EndTime != null) ? Integer.parseInt(classMeeting.EndTime) : null;
							    		cb_map = new HashMap<String,String>();
							    		cb_map.put("time", startTime);
							    		cb_map.put("title", section.SubjectCode + " " + section.CourseNumber + "-" + section.Section);
										String buildingCode = classMeeting.BuildingCode + " " + classMeeting.RoomCode;
										// When both codes are empty the joined value is a single
										// space, which is replaced by "No location".
										buildingCode = (buildingCode.length() == 1) ? "No location" : buildingCode;
							    		cb_map.put("location", buildingCode);
							    		cb_map.put("startTime", (classMeeting.StartTime != null) ? classMeeting.StartTime : "");
							    		cb_map.put("crnTerm", section.Crn + "." + section.Term.TermCode);
						    			// Identical entries, with the same time, title, location,
						    			// start time and CrnTerm, are added once, so duplicate
						    			// meetings of one section appear a single time.
						    			boolean isUnique = true;
						    			for(HashMap currentTC : scheduleList){ 
						    				if(cb_map.equals(currentTC)){
						    					isUnique = false;
						    				}
						    			}
						    			if(isUnique){
						    				scheduleList.add(cb_map);
						    			}						    			
									}
							    }
							}
						}
					}
			    	
			    	// Sorting compares the raw startTime strings, so entries follow clock order
			    	// when the strings have equal width, e.g. "0900" before "1300"; meetings
			    	// without a start time use "" and come first.
			    	Collections.sort(scheduleList, new mapComparator("startTime"));
			    	
					SimpleAdapter adapterSCH = new SimpleAdapter(this, scheduleList, R.layout.courses_today_grid_row, new String[] {"time", "title", "location"}, new int[] {R.id.time, R.id.title, R.id.location});    	
					TextView courseTodayLabel = (TextView) findViewById(R.id.scheduleLabel);
					// grid view
					ExpandableHeightGridView scheduleView = (ExpandableHeightGridView) findViewById(R.id.schedule);
					// this line is important - tells gridview to expand to the spanned size
					scheduleView.setExpanded(true);						   
					scheduleView.setAdapter(adapterSCH);
					// Both grids share courseClickHandler, which relies on every row map having a
					// crnTerm key.
					scheduleView.setOnItemClickListener(courseClickHandler);	
			    	if(scheduleList.size() > 0){
						courseTodayLabel.setVisibility(View.VISIBLE);
						scheduleView.setVisibility(View.VISIBLE);
			    	}
					
					
			    	TextView coursesLabel = (TextView) findViewById(R.id.coursesLabel);
			    	if(courseList.size() > 0){
						coursesLabel.setVisibility(View.VISIBLE);
			    	}
			    	// Create a new ListAdapter
					SimpleAdapter adapter = new SimpleAdapter(this, courseList, R.layout.student_courselist_3_row, new String[] {"title", "description", "extra"}, new int[] {R.id.title, R.id.description, R.id.extra});   	
					// grid view
					ExpandableHeightGridView courseView = (ExpandableHeightGridView) findViewById(R.id.courses);
					// this line is important - tells gridview to expand to the spanned size
					courseView.setExpanded(true);						   
					courseView.setAdapter(adapter);
					courseView.setOnItemClickListener(courseClickHandler);	
			    	if(courseList.size() > 0){
						courseView.setVisibility(View.VISIBLE);
			    	}
			    	return true;
			    }	
	    	}
		    catch(Exception e) {
				Log.e(CLASS_NAME + ".coursesData", "ERROR: " + e.getMessage());
		    }
	    }
	    return false;		
	}
	
	/**
	 * Tints and disables the tapped row, stores its CrnTerm as studentCourse_CrnTerm and opens
	 * StudentCourse; the course is passed only through that preference, not the intent.
	 */
	private AdapterView.OnItemClickListener courseClickHandler = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	       	try{
			    // disable click on view
				view.setBackgroundColor(Color.parseColor("#6633b5e5"));
				view.setClickable(false);
		       	setProgressBarIndeterminateVisibility(Boolean.TRUE);
		       	@SuppressWarnings("unchecked")
				HashMap <String,String> hmap = (HashMap<String,String>)parent.getItemAtPosition(position);
		       	String title = hmap.get("title");
		       	String crnTerm = hmap.get("crnTerm");
		       	SharedPreferences settings = getSharedPreferences("d1ma3", 0);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putString("studentCourse_CrnTerm",crnTerm);
		        editor.commit();
		        // forward to course page
		       	Intent intent = new Intent().setClass(context, StudentCourse.class);
	        	startActivity(intent);        	
	    	}
	       	catch(Exception e){
	    		Log.e(CLASS_NAME + ".courseClick", "ERROR: " + e.getMessage());
	    	}
	    }
	};
	/**
	 * Orders maps by the string under one key; a missing key gives null and a
	 * NullPointerException, so every map sorted with it must hold the key, as the schedule maps
	 * do.
	 */
	public class mapComparator implements Comparator<Map<String, String>> {
		private final String key;
		public mapComparator(String key) {
			this.key = key;
		}
	  
		@Override
		public int compare(Map<String, String> first, Map<String, String> second) {
			String firstValue = first.get(key);
			String secondValue = second.get(key);
			return (firstValue.compareTo(secondValue));
		}
	}	
	 private View.OnClickListener showTransactions = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent().setClass(context, DragoncardTransactions.class);
	        startActivity(intent);
		}
	 };	    
	 
	 private View.OnClickListener showMealSwipes = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent().setClass(context, DragoncardMealSwipes.class);
	        startActivity(intent);  
		}
	 };
	
    /**
     * Back sends the user to the home screen instead of finishing, so the dashboard stays in its
     * task rather than being popped.
     */
    @Override
    public void onBackPressed(){
		Intent startMain = new Intent();
		startMain.setAction(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }     

	/**
	 * Unauthenticated GET used for orientation data. It joins all response lines without
	 * separators and marks itself as an orientation request when a URL contains "Orientations".
	 * Failures are logged and leave an empty or partial string.
	 */
	private class GetRequest extends AsyncTask<String, Void, String> {
		private Boolean isOrientation = false;
        @Override
        protected String doInBackground(String... urls) {
            String data = "";
            for (String url : urls) {
            	HttpClient httpclient = new DefaultHttpClient();
            	try{
            		if(url.contains("Orientations")){
						isOrientation = true;
            		}
			        HttpParams parms = httpclient.getParams();
			        HttpGet httpget = new HttpGet(url);
					// 100000 ms, i.e. 100 seconds, applies to connecting, reading and waiting for
					// a pooled connection.
					HttpConnectionParams.setConnectionTimeout(parms, 100000);
					HttpConnectionParams.setSoTimeout(parms, 100000);
	    			ConnManagerParams.setTimeout(parms, 100000);
			        HttpResponse response = httpclient.execute(httpget);
			        InputStream inputStream = response.getEntity().getContent();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					String line;
					while ((line = bufferedReader.readLine()) != null) {
					    data = data + line;
					}  		
            	}
          		catch(Exception e){
        			Log.e(CLASS_NAME + ".getPreview", "ERROR: " + e.toString());
        		}
          		finally{
          			// Each URL gets its own client, shut down in finally even when the request
          			// fails.
          			httpclient.getConnectionManager().shutdown();
          		}
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
        	// Only orientation responses are handled: the body goes to
        	// ObjectCache.deserializeOrientations, and checkOrientationStatus then reads
        	// orientation data again through ObjectCache and redraws.
        	if(isOrientation){
        		ObjectCache oc = new ObjectCache(context, user);
        		oc.deserializeOrientations(result);
        		checkOrientationStatus();
        	}
        }
    }	    
	/**
	 * Authenticated GET for ads and meal plans; the URL decides which update method receives the
	 * body. Connect timeout is 3 s, read and pool wait 30 s. A non-200 status or an exception
	 * leaves the result empty, and that empty string is still passed to the update method.
	 */
	private class AuthGetRequest extends AsyncTask<String, Void, String> {
		private static final int REGISTRATION_TIMEOUT = 3 * 1000;
		private static final int WAIT_TIMEOUT = 30 * 1000;
		private Boolean isAds = false;
        private Boolean isMealPlan = false;
		private Boolean isRoles = false;
        @Override
        protected String doInBackground(String... urls) {
            String data = "";
            for (String url : urls) {
            	try{
        	        // "MealPlans" is checked first, so a URL containing both words is treated as a
        	        // meal plan request.
        	        if(url.contains("MealPlans")){	
        	        	isMealPlan = true;
        	        }
            		else if(url.contains("InternalAds")){
    					isAds = true;
            		}
	            	HttpClient httpclient = new DefaultHttpClient();
			        HttpParams parms = httpclient.getParams();
					HttpConnectionParams.setConnectionTimeout(parms, REGISTRATION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(parms, WAIT_TIMEOUT);
	    			ConnManagerParams.setTimeout(parms, WAIT_TIMEOUT);	
	    			// make authString
	    			SharedPreferences settings = getSharedPreferences("d1ma3", 0);
					// The user is read again from preferences here, shadowing the activity field
					// of the same name.
					String user = settings.getString("user", "");
					String authKey = settings.getString("authKey", "");
					String tsStamp = Utils.getUTCdatetimeAsString();
					// The Authorization value is user, hash and timestamp joined by colons. The
					// hash comes from Utils.generateHash with authKey over the URL followed by the
					// timestamp, with line breaks removed, and the same timestamp is sent as the
					// last part.
					String authString = user + ":" + Utils.generateHash(authKey, url + tsStamp).replace("\n", "") + ":" + tsStamp;
					final HttpGet getRequest = new HttpGet(url);
					getRequest.setHeader("Accept", "application/json");
					getRequest.setHeader("Authorization", authString);
					HttpResponse response = httpclient.execute(getRequest);
				    // check for a new etag
					Header header = response.getFirstHeader("ETag");
				    if (header != null){
				    	String etag = header.getValue();
				    }
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					// Only a 200 response keeps its body; any other status closes the entity
					// stream and logs the reason phrase.
					if(statusCode == 200){	
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);
					    out.close();
					    data = out.toString();	
					}
					else{
						Log.e(CLASS_NAME + ".authGet", "Could not retreive data: " + statusLine.getReasonPhrase());
					    response.getEntity().getContent().close();
					    Log.e(CLASS_NAME + ".authGet", "Closing connection: " + statusLine.getReasonPhrase());
					}
            	}
          		catch(Exception e){
        			Log.e(CLASS_NAME + ".authGet", "ERROR: " + e.getMessage());
        		}
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
        	// The flags set in doInBackground route the body; a task that matched neither word
        	// drops its result.
        	if(isMealPlan){
            	updateMealPlanPanel(result);
        	}
        	else if(isAds){
        		updateAdsPanel(result);
        	}
        }
	}		     
}
