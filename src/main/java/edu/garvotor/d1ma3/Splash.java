/*
 * Splash screen that decides where the app opens: a signed-in user goes to the user dashboard
 * after the cached profile delta is checked or refreshed, and a guest goes to the guest dashboard
 * after the content preview is checked or refreshed. onCreate starts a background roles refresh,
 * reads the user and the reload flags, and then either redirects at once from a fresh cache or
 * starts an AsyncTask whose onPostExecute stores the result and redirects. All three requests read
 * the same "d1ma3" preferences for credentials and timestamps. The two signed requests sign each
 * URL with the stored auth key.
 */
package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._ContentPreview;
import edu.garvotor.d1ma3.Models._CourseSection;
import edu.garvotor.d1ma3.Models._CourseSections;
import edu.garvotor.d1ma3.Models._DragonCardAccounts;
import edu.garvotor.d1ma3.Models._DragonCardMealPlans;
import edu.garvotor.d1ma3.Models._Holds;
import edu.garvotor.d1ma3.Models._Interviews;
import edu.garvotor.d1ma3.Models._LeaveBalances;
import edu.garvotor.d1ma3.Models._MeDelta;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;

public class Splash extends Activity {
	
	String user;
	/**
	 * Shared with the inner AsyncTasks, which build ObjectCache instances and Intents from it
	 * after the activity has been created.
	 */
	Context c = this;
	int retries = 3;
	int tryCount = 0;
	/**
	 * Set by checkSession when the stored key is too old, so onCreate can stop before starting any
	 * request or redirect.
	 */
	boolean sessionExpired = false;
	private static final String CLASSNAME ="Splash";
	
	@Override
   protected void onCreate(Bundle icicle) 
	{
	    super.onCreate(icicle);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.splash);
		
		// Runs first and on its own; the roles request finishes in the background and does not
		// hold up the redirect below.
		updateRoles();
		
		SharedPreferences credentials_pref = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
		user = credentials_pref.getString("user", "");
		
		boolean reload = false;
		boolean reloadCP = false;
		
		Bundle extras = getIntent().getExtras();

		if (extras != null) 
		{
			reload = extras.getBoolean("forceReload", false);
			reloadCP = extras.getBoolean("forceReloadCP", false);
		}
		
		ObjectCache cache = new ObjectCache(c, user);
		
		// A signed-in user takes the profile-delta path, but a forced content-preview reload sends
		// even a signed-in user down the guest path.
		if(!user.equals("") && !reloadCP)
		{
			try	
			{
				_MeDelta meDelta = cache.getMeDelta();
				
				if(meDelta != null)
				{
					int me_delta_cache_ttl = Integer.parseInt(getString(R.string.me_delta_cache_policy));
					// Checked only when a cached delta exists; with no cache the code goes
					// straight to the network call without a session check.
					checkSession();
					if(sessionExpired)
					{
						return;
					}
					Long lastRefreshed = meDelta.LastRefreshed;
					
					//a forced reload treats the cached delta as expired
					if(reload)
					{
						lastRefreshed = (long) 0;
					}
					
					// Example: a forced reload sets lastRefreshed to 0, so any positive TTL makes
					// this expired and a fresh delta is requested.
					if(Utils.isCacheExpired(lastRefreshed, me_delta_cache_ttl))
					{
						makeMeDeltaCall();
					}
					else
					{
						redirectUser();
					}
				}
				else
				{
					makeMeDeltaCall();
				}
			}
			catch(Exception e)
			{
				Log.e(CLASSNAME + ".onCreate", "ERROR: " + e.getMessage());
				makeMeDeltaCall();
			}
		}
		else
		{
			try
			{
				int cp_cache_ttl = Integer.parseInt(getString(R.string.contentPreview_cache_policy));		
				_ContentPreview contentPreview = cache.getContentPreview();
				
				if(contentPreview != null)
				{
					// A forced preview reload wins even over a fresh cache entry.
					if(reloadCP || Utils.isCacheExpired(contentPreview.LastRefreshed, cp_cache_ttl))
					{
						makeContentPreviewCall();
					}
					else
					{
						redirectGuest();
					}
				}
				else
				{
					makeContentPreviewCall();
				}
			}
			catch(Exception e)
			{
				Log.e(CLASSNAME + ".onCreate", "ERROR: " + e.getMessage());
				makeContentPreviewCall();
			}
		}		
	}
	
	/**
	 * Compares the stored key timestamp in milliseconds with now. A missing key reads as 0, so 0 +
	 * 1123200000 is always in the past and the user is signed out.
	 */
	private void checkSession()
	{		
		try
		{
			SharedPreferences settings = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
			
			long timestamp = settings.getLong("authKeyTsMs", 0L);
	        
	        long tsNow = new Date().getTime();
	        
	        // authkey expires after 13 days
	        if(timestamp + 1123200000 < tsNow)
	        {
	        	Intent i = new Intent(this, Signout.class);
	        	sessionExpired = true;
	        	// sessionExpired is set before Signout starts, so onCreate sees it as soon as this
	        	// method returns.
	        	startActivity(i);
	        }
		}
		catch(Exception e)
		{
			Log.e(CLASSNAME + ".checkSession", "ERROR: " + e.toString());
		}
	}
	
	/**
	 * Posts a JSON body holding the hash of each cached data section and the per-course LMS
	 * "since" dates, then returns the raw JSON response for processMeDelta.
	 */
	private class MeDeltaRequest extends AsyncTask<String, Void, String>
	{
		/**
		 * Connection setup may take 3 s; socket reads and the wait for a pooled connection may
		 * each take 10 s.
		 */
		private static final int REGISTRATION_TIMEOUT = 3 * 1000; // ms
		private static final int WAIT_TIMEOUT = 10 * 1000; // ms
		
		@Override
		protected String doInBackground(String... params) 
		{
			String JsonString = "";
			
			// Each URL is requested in turn. JsonString is replaced only on a 200 reply, so with
			// several URLs the last successful body is returned, and it stays empty if none
			// succeed.
			for (String value : params) {
				
				HttpPost httppost = new HttpPost(value);
				
				try
				{
					HttpClient httpclient = new DefaultHttpClient();
				    HttpParams httpParams = httpclient.getParams();
				    HttpConnectionParams.setConnectionTimeout(httpParams, REGISTRATION_TIMEOUT);
	                HttpConnectionParams.setSoTimeout(httpParams, WAIT_TIMEOUT);
	                ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);
					
					SharedPreferences credentials = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
					String user = credentials.getString("user", "");
					String authKey = credentials.getString("authKey", "");
					
					String dt = Utils.getUTCdatetimeAsString();
					// The signature covers the exact URL plus the UTC timestamp, and the same
					// timestamp goes into the header so both ends sign the same text.
					String toSign = value + dt;
					
					String hash = Utils.generateHash(authKey, toSign);
					
					// Header form is user:hash:timestamp; any newline in the hash is removed so
					// the header value stays on one line.
					String hmac = user + ":" + hash.replace("\n", "") + ":" + dt;
					
					httppost.setHeader("Accept", "application/json");
					httppost.setHeader("Authorization", hmac);
					httppost.setHeader("Cookie", "");
					
					String serviceTsSinceAllData = "/Date(1379278480000-0400)/";
					
					Context c = Splash.this.c;
					ObjectCache cache = new ObjectCache(c, user);
					
					//LmsCourseDataSince pairs each "Crn.TermCode" key with the date the LMS data was last accessed
					
					String serializedLmsCourseData = "\"LmsCourseDataSince\":[]}";
					
					_CourseSections courseSections = cache.getCourseSections();
					
					// The length check matters because, with zero sections, stripping the last
					// character below would cut the "[" instead of a comma.
					if(courseSections != null && courseSections.Data != null && courseSections.Data.Data.length > 0)
					{		
						SharedPreferences sp = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
						String lastReceivedData = sp.getString(user + "_lmsDataLastAccessed", "");
						
						if(lastReceivedData.length()==0)
						{
							// With no stored access date, the current time is sent, so the first
							// request asks only for LMS data from now on.
							lastReceivedData = Utils.getUTCdatetimeAsDotNetString();
						}
						
						String serializedSince = "\"LmsCourseDataSince\": [";
						
						// Example: Crn 12345 in term 201435 gives the key "12345.201435". Every
						// entry ends with a comma, so the last one is always dropped below.
						for(_CourseSection section : courseSections.Data.Data)
						{							
							serializedSince += "{\"Key\":\"" + section.Crn + "." + section.Term.TermCode + "\",\"Value\":\"/Date("+ lastReceivedData + ")/\"},";
						}
						
						//clean up the trailing ,
						serializedSince = serializedSince.substring(0, serializedSince.length()-1);
						// Closes both the array and the outer object; requestJson relies on this
						// part to finish the body.
						serializedSince += "]}";
						serializedLmsCourseData = serializedSince;
					}
					
					// Empty strings are sent for sections that have no cached data.
					String courseSectionsHash = "";
					String dragonCardAccountsHash = "";
					String holdsHash = "";
					String interviewsHash = "";
					String leaveBalancesHash = "";
					String mealPlansHash = "";
					
					_CourseSections courseSectionsCache = cache.getCourseSections();
					
					if(courseSectionsCache != null && courseSectionsCache.Data != null)
					{
						courseSectionsHash = courseSectionsCache.Data.Hash;
					}

					_DragonCardAccounts dragonCardAccountsCache = cache.getDragonCardAccounts();
					
					if(dragonCardAccountsCache != null && dragonCardAccountsCache.Data != null)
					{
						dragonCardAccountsHash = dragonCardAccountsCache.Data.Hash;
					}
					
					_Holds holdsCache = cache.getHolds();
					
					if(holdsCache != null && holdsCache.Data != null)
					{
						holdsHash = holdsCache.Data.Hash;
					}
					
					_LeaveBalances leaveBalancesCache = cache.getLeaveBalances();
					
					if(leaveBalancesCache != null && leaveBalancesCache.Data != null)
					{
						leaveBalancesHash = leaveBalancesCache.Data.Hash;
					}
					
					_DragonCardMealPlans mealPlansCache = cache.getMealPlans();
					
					if(mealPlansCache != null && mealPlansCache.Data != null)
					{
						mealPlansHash = mealPlansCache.Data.Hash;
					}
					
					_Interviews interviewsCache = cache.getInterviews();
					
					if(interviewsCache != null && interviewsCache.Data != null)
					{
						interviewsHash = interviewsCache.Data.Hash;
					}
					
					// Built by concatenation with no escaping, so each hash and key is placed into
					// the JSON exactly as stored.
					String requestJson = "{\"AnnouncementsSince\":\"" + serviceTsSinceAllData +  "\"," +
										  "\"CourseSectionsHash\":\"" + courseSectionsHash +  "\"," +
							              "\"DragonCardAccountsHash\":\"" + dragonCardAccountsHash + "\"," +
							              "\"HoldsHash\":\"" + holdsHash + "\"," +
							              "\"InterviewsHash\":\"" + interviewsHash + "\"," +
							              "\"LeaveBalancesHash\":\"" + leaveBalancesHash + "\"," +
							              "\"MealPlansHash\":\"" + mealPlansHash + "\"," +
							              serializedLmsCourseData;
					
					StringEntity se = new StringEntity(requestJson);  
				    se.setContentEncoding("UTF-8");
				    se.setContentType("application/json");
				    httppost.setEntity(se); 
					
					HttpResponse response = httpclient.execute(httppost);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					
					if(statusCode == 200)
					{
						//read the response into a string
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);  
					    out.close();
					    JsonString = out.toString(); 					    
					}
					else
					{
						// On a non-200 reply the content stream is closed so the client can
						// release the connection, and the result stays empty.
						response.getEntity().getContent().close();
						Log.e(CLASSNAME + ".MeDeltaRequest", "ERROR: " + statusLine.getReasonPhrase());						
					}
				}
				catch(Exception e)
				{
					Log.e(CLASSNAME + ".MeDeltaRequest", "ERROR: " + e.toString());	
				}
			}
			
			return JsonString;
		}
		
		/**
		 * Runs on the main thread after the request and always redirects, even when the result is
		 * empty or processing failed, so the dashboard then shows whatever is cached.
		 */
		protected void onPostExecute(String result)
		{
			processMeDelta(result);
			redirectUser();
		}
	}
	
	private void makeMeDeltaCall()
	{
		ConnectivityManager connMgr = (ConnectivityManager) 
			    getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		// Only a CONNECTED state counts; a connecting network is treated as offline.
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) 
		{		
			String resource = getResources().getString(R.string.API_MeDelta_URI);
			String domain = getResources().getString(R.string.API_d1m);			
			new MeDeltaRequest().execute(domain + resource);
		} 
		else 
		{
			// Offline users skip the refresh and open the dashboard with cached data.
			Toast.makeText(getApplicationContext(), "No network access", Toast.LENGTH_SHORT).show();
			redirectUser();
		}
		
	}
	
	private void makeContentPreviewCall()
	{
		ConnectivityManager connMgr = (ConnectivityManager) 
			    getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) 
		{		
			String resource = getResources().getString(R.string.API_ContentPreview_URI);
			String domain = getResources().getString(R.string.API_d1m);			
			new ContentPreviewRequest().execute(domain + resource);
		} 
		else 
		{
			Toast.makeText(getApplicationContext(), "No network access", Toast.LENGTH_SHORT).show();
			redirectGuest();
		}
	}

	/**
	 * Downloads the content preview with an unsigned GET and hands the text to the cache before
	 * redirecting the guest.
	 */
	private class ContentPreviewRequest extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params) 
		{
			String preview = "";
			
			for (String path : params) {
				
				BufferedReader reader = null;
				
				try 
				{
					HttpClient client = new DefaultHttpClient();
					HttpParams httpParameters = client.getParams();
					HttpGet getRequest = new HttpGet(path);
					
					// Connect, socket and connection-pool waits are each 10 s here.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 10 * 1000); //10 sec
					HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000); //10 sec
				 	ConnManagerParams.setTimeout(httpParameters, 10 * 1000); //10 sec
						
					HttpResponse response = client.execute(getRequest);
					
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
		            
					reader = new BufferedReader(new InputStreamReader(content));
		            String line;
		            // Lines are joined without their line breaks. With several URLs the bodies of
		            // all of them are appended into one string.
		            while ((line = reader.readLine()) != null) {
		            	preview += line;
		            }
				} 
				catch(Exception e) 
	    		{
					Log.e(CLASSNAME + ".getPreview", "ERROR: " + e.toString());	
	    		}
				finally
				{
					if(reader != null)
					{
						try
						{
							reader.close();
						}
						catch(Exception e)
						{
							Log.e(CLASSNAME + ".getPreview", "ERROR: " + e.toString());
						}
					}
				}
			}
						
			return preview;
		}
		
		/**
		 * Stores whatever text was received and then opens the guest dashboard.
		 */
		protected void onPostExecute(String result)
		{
			ObjectCache cache = new ObjectCache(c, user);
			cache.deserializeContentPreview(result);
			
			redirectGuest();
		}
	}
	
	/**
	 * Stores the current time under a per-user key; MeDeltaRequest reads it back to build the next
	 * LmsCourseDataSince list.
	 */
	private void saveLastLmsDataAccessed()
	{
		SharedPreferences settings = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		//one key per user
		editor.putString(user + "_lmsDataLastAccessed", Utils.getUTCdatetimeAsDotNetString());
		// commit writes synchronously, so the value is saved before the redirect that follows.
		editor.commit();
	}

	/**
	 * Deserializes the delta once and hands the same object to each store method.
	 */
	private void processMeDelta(String result)
	{
		try
		{
			ObjectCache cache = new ObjectCache(c, user);
			_MeDelta meDelta = cache.deserializeMeDelta(result);
			
			cache.storeAnnouncements(meDelta);
			cache.storeInterviews(meDelta);
			cache.storeCourseSections(meDelta);
			cache.storeDragonCardAccounts(meDelta);
			cache.storeHolds(meDelta);
			cache.storeLeaveBalances(meDelta);
			cache.storeLmsCourseData(meDelta);
			cache.storeMealPlans(meDelta);
			
			// Reached only if every store succeeded; an exception above skips it, so the next
			// request asks for LMS data from the older date again.
			saveLastLmsDataAccessed();
		}
		catch(Exception e)
		{
			Log.e(CLASSNAME + ".processMeDelta", "ERROR: " + e.toString());
		}
	}

	
	/**
	 * Starts a signed GET for the user's roles when the stored check time is expired under the
	 * extended cache policy and a network is connected; otherwise it does nothing.
	 */
	public void updateRoles()
	{
		String path = getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_Roles_URI);
		
		//check for network
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		SharedPreferences prefs = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
		
		// Seconds since the epoch at the last successful roles save, or 0 if roles were never
		// saved.
		int secondsSinceRolesLastChecked = prefs.getInt("SecondsSinceRolesLastChecked", 0);		
		int extended_cache_ttl = Integer.parseInt(getString(R.string.ww_extended_cache_policy));
		// The policy value is converted from milliseconds to seconds to match the stored time:
		// 86400000 becomes 86400. Zero or negative values are left as they are.
		extended_cache_ttl = (extended_cache_ttl > 0) ? extended_cache_ttl / 1000 : extended_cache_ttl;		
		boolean isExpired = Utils.isCacheExpired(secondsSinceRolesLastChecked, extended_cache_ttl);
		
		if(isExpired && networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
		{
			new AuthGetRequest().execute(path);
		}		
	}
	
	/**
	 * Parses the response as a JSON array of strings and saves them comma-joined along with the
	 * check time.
	 */
	private void updateUserRoles(String result)
	{		
		try
		{	
			// An empty or non-array result throws here and is only logged, so the stored roles and
			// check time stay as they were.
			JSONArray jsonArray = new JSONArray(result);
			List<String> roles = new ArrayList<String>();
			
			for(int i=0; i<jsonArray.length(); i++)
		    {
				roles.add(jsonArray.getString(i));
		    }
			
			// An empty array saves nothing, which leaves the old check time in place.
			if(roles.size() > 0)
			{
				// Dividing by 1000 gives whole seconds, which fit in an int, to match the int read
				// in updateRoles.
				int secs =  (int) (Calendar.getInstance().getTimeInMillis() / 1000);
				
				String mCsvRoles = TextUtils.join(",", roles);
				SharedPreferences settings = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("userRoles", mCsvRoles);
				editor.putInt("SecondsSinceRolesLastChecked", secs);			
				editor.commit();
			}						
		}
		catch(Exception e)
		{
			Log.e(CLASSNAME + ".updateUserRoles", "ERROR: " + e.getMessage());
		}
	}
	
	private void redirectGuest()
	{
		startActivity(new Intent().setClass(c, GuestDashboard.class));
	}
	
	private void redirectUser()
	{
		startActivity(new Intent().setClass(c, UserDashboard.class));
	}
	
	/**
	 * Generic signed GET. Its only handled result is the roles list, selected by the isRoles flag.
	 */
	private class AuthGetRequest extends AsyncTask<String, Void, String>
	{
		private Boolean isAds = false;
		private Boolean isMealPlan = false;
		private Boolean isRoles = false;
		private static final int REGISTRATION_TIMEOUT = 3 * 1000; // ms
		private static final int WAIT_TIMEOUT = 30 * 1000; // ms
		
		@Override
		protected String doInBackground(String... params) 
		{
			String jsonResponse = "";
			
			for (String value : params) 
			{
				//compute the authorization header and then make the service request
				try 
		    	{
					// The flag is set here in the background and read in onPostExecute, which
					// AsyncTask runs after doInBackground has finished.
					if(value.contains("Roles"))
					{
						isRoles = true;
					}
					
					HttpClient client = new DefaultHttpClient();
					HttpParams httpParams = client.getParams();
				    HttpConnectionParams.setConnectionTimeout(httpParams, REGISTRATION_TIMEOUT);
	                HttpConnectionParams.setSoTimeout(httpParams, WAIT_TIMEOUT);
	                ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);
					
					SharedPreferences credentials = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
					
					String user = credentials.getString("user", "");						
					String authKey = credentials.getString("authKey", "");					
					String dt = Utils.getUTCdatetimeAsString();
							
					String toSign = value + dt;
					String hash = Utils.generateHash(authKey, toSign);						
					// Signed the same way as the delta request: user, newline-free hash and the
					// UTC timestamp used in the signature.
					String hmac = user + ":" + hash.replace("\n", "") + ":" + dt;
					
					HttpGet request = new HttpGet(value);
					request.setHeader("Accept", "application/json");
					request.setHeader("Authorization", hmac);
					
					HttpResponse response = client.execute(request);
					
					Header etagH = response.getFirstHeader("ETag");
					
					if(etagH != null)
						etagH.getValue();
					
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
										
					// As in MeDeltaRequest, only a 200 reply replaces the result; other codes
					// close the stream and leave it unchanged.
					if(statusCode == 200)
					{
						//read the response into a string
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						response.getEntity().writeTo(out);  
					    out.close();
					    jsonResponse = out.toString();				    
					}
					else
					{
						Log.e(CLASSNAME + ".authGet", "Could not retreive data: " + statusLine.getReasonPhrase());
						response.getEntity().getContent().close();					
						Log.e(CLASSNAME + ".authGet", "Closing connection: " + statusLine.getReasonPhrase());
					}
		    	} 
				catch(Exception e) 
	    		{
					Log.e(CLASSNAME + ".authGet", "ERROR: " + e.getMessage());				
	    		}
			}
			
			return jsonResponse;
		}
		
		@Override 
		protected void onPostExecute(String result)
		{			
			// Results from URLs without "Roles" in them are dropped.
			if(isRoles)
			{
				updateUserRoles(result);
			}				
		}
	}
}
