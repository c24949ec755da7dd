package edu.garvotor.d1ma3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * AlarmManagerBroadcastReceiver.java
 * 
 * This class serves as an AlarmManager that makes API requests every 4 hours.
 * 1) Get the content preview
 * 2) Collect user data from Me and cache it locally.
 *    Primarily used to generate notifications.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Context of the current broadcast. The request tasks and processMeDelta read it after
	 * onReceive has returned.
	 */
	private Context c;
	private PowerManager.WakeLock wl;
	private String user, CLASSNAME = "AlarmReceiver";
	
	/*
	 * onReceive
	 * On every Alarm Tick, do the needful
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The partial wake lock keeps the CPU running while this method works. Each started
		// task takes its own hold on it and releases that hold in onPostExecute, so the network
		// work on AsyncTask threads is also covered.
		try{
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASSNAME);
			wl.acquire();
			
			// Initialize Context, and get user
			this.c = context;
			SharedPreferences settings = context.getSharedPreferences("d1ma3", 0);
			// The user defaults to "", and that value then prefixes the per-user cache and
			// preference keys.
			this.user = settings.getString("user", "");
			
			// Only make requests if user session is still valid
			if(checkSession()){
				// Each call checks connectivity on its own and starts its own AsyncTask, then
				// returns at once.
				makeMeDeltaCall();
				makeContentPreviewCall();
			}
			
			wl.release();
		}catch(Exception e){
			Log.e(this.CLASSNAME+".onReceive", "ERROR: "+e.toString());
		}
	}
	
	
	/*
	 * checkSession
	 * Check how long ago user logged in, and if greater than 13 days
	 * cancel the alarm 
	 */
	private boolean checkSession(){
		try{
			// Determine how long since the user logged in
			SharedPreferences settings = this.c.getSharedPreferences("d1ma3", 0);
			// A missing timestamp defaults to 0, so a user who never logged in always counts as
			// expired and the alarm is cancelled.
			long savedLoggedInTimestamp = settings.getLong("authKeyTsMs", 0);
			java.util.Date date= new java.util.Date();
			Log.d(this.CLASSNAME+".session", "LAST LOG IN: "+savedLoggedInTimestamp+"; NOW: "+date.getTime());
			
			// Logged in over 13 days ago
			if(savedLoggedInTimestamp+1123200000L<date.getTime()){
				// Cancelling stops future ticks. This tick still returns false, so no requests are
				// made.
				this.CancelAlarm(this.c);
				return false;
			}else{
				return true;
			}
		}catch(Exception e){
			Log.e(this.CLASSNAME+".session", "ERROR: "+e.toString());
			// Any failure here counts the session as invalid for this tick but leaves the alarm
			// scheduled.
			return false;
		}
	}
	
	
	/*
	 * SetAlarm 
	 * Set the alarm to ping the server for data every 4 hours 
	 */
	public void SetAlarm(Context context)
	{
		try{
			AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(context, AlarmManagerBroadcastReceiver.class);
			// Request code 0 with an extra-less Intent for this receiver. CancelAlarm builds the
			// same pair, which is what lets AlarmManager.cancel match this alarm, so change both
			// together.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
			// The first tick fires at the current time, so it runs at once. After that it repeats
			// every 4 × 3,600,000 = 14,400,000 ms, and RTC_WAKEUP wakes the device for each tick.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR*4, pi); // every 4 hours
		}catch(Exception e){
			Log.e(this.CLASSNAME+".SetAlarm", "ERROR: "+e.toString());
		}
	}
	
	
	/*
	 * CancelAlarm
	 * Cancel the alarm so we stop pinging the server 
	 */
	public void CancelAlarm(Context context)
	{
		try{
			Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		}catch(Exception e){
			Log.e(this.CLASSNAME+".onReceive", "ERROR: "+e.toString());
		}
	}
	
	
	/*
	 * makeMeDeltaCall
	 * We only do this when someone has logged in, but once in a while we 
	 * want to grab more recent data so that we can generate
	 * notifications as needed. 
	 */
	private void makeMeDeltaCall(){
		try{
			// Check if we have network connectivity first
			ConnectivityManager connMgr = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// Without an active network in the CONNECTED state, this tick skips the delta without
			// any message.
			if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED){
				String urlPing = c.getResources().getString(R.string.API_MeDelta_URI);
				String urlBase = c.getResources().getString(R.string.API_d1m);
				// The endpoint is the base resource followed directly by the path resource, with
				// no separator added.
				wl.acquire();
				new MeDeltaRequest().execute(urlBase+urlPing);
			}
		}catch(Exception e){
			Log.e(this.CLASSNAME+".onReceive", "ERROR: "+e.toString());
		}
	}
	
	
	/*
	 * saveLastLmsDataAccessed
	 * We want to get latest changes from the LMS data
	 * On successful API authorization and response, we will set the datetime
	 */
	private void saveLastLmsDataAccessed(){
		try{
			SharedPreferences settings = this.c.getSharedPreferences("d1ma3", 0);
			SharedPreferences.Editor editor = settings.edit();
			// The key is "<user>_lmsDataLastAccessed". MeDeltaRequest reads the same key back to
			// build LmsCourseDataSince.
			editor.putString(this.user+"_lmsDataLastAccessed", Utils.getUTCdatetimeAsDotNetString()); 
			editor.commit();
		}catch(Exception e){
			Log.e(this.CLASSNAME+".onReceive", "ERROR: "+e.toString());
		}
	}

	
	/*
	 * MeDeltaRequest
	 * Send out an authorized request
	 */
	private class MeDeltaRequest extends AsyncTask<String, Void, String> {
		/**
		 * 3 s to connect. 30 s applies both to socket reads and to obtaining a connection from the
		 * manager.
		 */
		private static final int REGISTRATION_TIMEOUT = 3 * 1000; // ms
		private static final int WAIT_TIMEOUT = 30 * 1000; // ms
	    @Override
	    protected String doInBackground(String... urls) {
	        String response = "";
	        for(String url : urls){
	        	  	HttpPost httpPost = new HttpPost(url);
	        	    try{
	                    HttpClient client = new DefaultHttpClient();
	                    final HttpParams httpParams = client.getParams();
	                    HttpConnectionParams.setConnectionTimeout(httpParams, REGISTRATION_TIMEOUT);
	                			HttpConnectionParams.setSoTimeout(httpParams, WAIT_TIMEOUT);
	                			ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);
	              	  	
	                    // Create Authentication String: user:digest:datetime
	                			// Authenticate call
	                    SharedPreferences settings = c.getSharedPreferences("d1ma3", 0);
	                    String auth_user = settings.getString("user", "");
	                    String auth_key = settings.getString("authKey", "");
	                    String cur_datetime = Utils.getUTCdatetimeAsString();
	                    // The header format is user:digest:datetime. The digest is keyed by
	                    // authKey over the URL followed by the same cur_datetime sent in the
	                    // header, so both must use one value. Line breaks are stripped because a
	                    // header value cannot contain them.
	                    String original = auth_user+":"+Utils.generateHash(auth_key, url+cur_datetime).replace("\n","")+":"+cur_datetime;
	              	  	
	                    	// Set request Headers
	                    httpPost.setHeader("Accept", "application/json");
	                    httpPost.setHeader("Authorization", original);
	                    httpPost.setHeader("Cookie", "");
	                    
	                    // Create MeDelta POST Input //
	                    _CourseSections input_coursesections = null;
	                    
	                    // Get Context to use in ObjectCache
	                    Context context = c;
	                    ObjectCache oc = new ObjectCache(context, auth_user);
	                    
	                    // Get LMS Data Updates since last access, or from now if never accessed
	                    String lmsDataSince = "\"LmsCourseDataSince\":[]}";
	                    // lmsDataSince carries the closing brace of the whole request body, so it
	                    // must stay the last piece appended to input.
	                    input_coursesections = oc.getCourseSections();
	                    if(input_coursesections!=null && input_coursesections.Data!=null && input_coursesections.Data.Data.length > 0){
		                    // The key is built from the stored user. It matches the one
		                    // saveLastLmsDataAccessed writes when this.user holds the same value.
		                    String lmsDataLastAccessed = settings.getString(settings.getString("user", "")+"_lmsDataLastAccessed", "");
		                    if(lmsDataLastAccessed.length() == 0)
		                    	lmsDataLastAccessed = Utils.getUTCdatetimeAsDotNetString();
		                    // With no saved access time, the current time is used, so the request
		                    // asks for changes from now on.
		                    String lmsDataTmp = "\"LmsCourseDataSince\": [";
		                    for(_CourseSection cs:input_coursesections.Data.Data){
		                    		lmsDataTmp += "{\"Key\":\""+cs.Crn+"."+cs.Term.TermCode+"\",";	
		                    		lmsDataTmp += "\"Value\":\"/Date("+lmsDataLastAccessed+")/\"},";
		                    }
		                    // Every section adds an entry ending in a comma, and dropping the last
		                    // character removes the final one. The length > 0 guard ensures there
		                    // is always one to drop. Two sections give
		                    // [{"Key":"CRN.TermCode","Value":"/Date(T)/"},{...}]}.
		                    lmsDataSince = lmsDataTmp.substring(0,lmsDataTmp.length()-1)+"]}";
	                    }
	                    
	                    // Get input parameters for MeDelta call from each data object
	                    // Read the cached hash of each section
	                    String hash_sections = "";
	                    input_coursesections = oc.getCourseSections();;
	                    if(input_coursesections!=null && input_coursesections.Data!=null){
	                    		// Each hash stays "" when nothing of that kind is cached, and the
	                    		// empty string is sent as is.
	                    		hash_sections = input_coursesections.Data.Hash;
	                    }
	                    
	                    // Dragon Card Accounts
	                    String hash_accounts = "";
	                    _DragonCardAccounts input_dragonCardAccounts = oc.getDragonCardAccounts();
	                    if(input_dragonCardAccounts!=null && input_dragonCardAccounts.Data!=null)
	                    		hash_accounts = input_dragonCardAccounts.Data.Hash;
	                    
	                    // Holds
	                    String hash_holds = ""; 
	                    _Holds input_holds = oc.getHolds();
	                    if(input_holds!=null && input_holds.Data!=null)
	                    		hash_holds = input_holds.Data.Hash;
	                    
	                    // LeaveBalances
	                    String hash_leavebalances = "";
	                    _LeaveBalances input_leavebalances = oc.getLeaveBalances();
	                    if(input_leavebalances!=null && input_leavebalances.Data!=null)
	                    		hash_leavebalances = input_leavebalances.Data.Hash;
	                    
	                    // DragonCardMealPlans
	                    String hash_mealplans = ""; 
	                    _DragonCardMealPlans input_dcmp = oc.getMealPlans();
	                    if(input_dcmp!=null && input_dcmp.Data!=null)
	                    		hash_mealplans = input_dcmp.Data.Hash;
	                    
	                    // Interviews
	                    String hash_interviews = "";
	                    _Interviews input_interviews = oc.getInterviews();
	                    if(input_interviews!=null && input_interviews.Data!=null)
                        	hash_interviews = input_interviews.Data.Hash;
	                    
	                    // Construct the call ...
	                    	String input = "{"+
                  		"\"AnnouncementsSince\":\""+
                  			"/Date(1379278480000-0400)/"+
                  		"\",\"CourseSectionsHash\":\""+hash_sections+
                        "\",\"DragonCardAccountsHash\":\""+hash_accounts+
                        "\",\"HoldsHash\":\""+hash_holds+
                        "\",\"InterviewsHash\":\""+hash_interviews+
                        "\",\"LeaveBalancesHash\":\""+hash_leavebalances+
                        "\",\"MealPlansHash\":\""+hash_mealplans+"\","+
                        lmsDataSince;
	                	// Get Data for MeDelta, NOT ContentPreview //
	
	                	
	                    // Create StringEntity from input parameters to put in POST
                    	StringEntity se_input = new StringEntity(input);
                    	se_input.setContentEncoding("UTF-8");
                    	se_input.setContentType("application/json");
                    	httpPost.setEntity(se_input); 
                    	
	                	// Execute call
	                	HttpResponse httpResponse = client.execute(httpPost);
	                	StatusLine status = httpResponse.getStatusLine();
	                	// Only a 200 body is kept. On any other status the content stream is
	                	// closed to release the connection, and response stays "".
	                	if (status.getStatusCode() == HttpStatus.SC_OK)
	                	{
	                		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		                    httpResponse.getEntity().writeTo(ostream);
		                    ostream.close();
		                    // Each URL overwrites response, so with several URLs only the last
		                    // successful body is returned.
		                    response = ostream.toString();
	                	}else{
	                		httpResponse.getEntity().getContent().close();
	                		Log.e(CLASSNAME+".MeRequest", "ERROR: " + status.getReasonPhrase());
	                	}
	        	    }catch(Exception e){
	            	  Log.e(CLASSNAME+".MeRequest", "ERROR: " + e.toString());
	                }
	        }
	        // "" after a failure is still handed to onPostExecute and so to processMeDelta.
	        return response;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    		// Runs on the main thread, so the cache writes happen there, not in the
	    		// background.
	    		try{
	    			processMeDelta(result);
	    		}finally{
	    			wl.release();
	    		}
	    }
	}
	
	
	/*
	 * processMeDelta
	 * Once we get the delta, store it for use offline
	 */
	private void processMeDelta(String deltaJson){
		try{
			ObjectCache oc = new ObjectCache(c, user);
			// All stores read the same parsed delta. An exception in any of them skips the later
			// stores and the timestamp update.
			_MeDelta md = oc.deserializeMeDelta(deltaJson);
			oc.storeAnnouncements(md);
			oc.storeInterviews(md);
			oc.storeCourseSections(md);
			oc.storeDragonCardAccounts(md);
			oc.storeHolds(md);
			oc.storeLeaveBalances(md);
			oc.storeLmsCourseData(md);
			oc.storeMealPlans(md);
			// The timestamp is saved only after every store succeeds. After a failure, the next
			// delta asks for LMS changes from the older time.
			saveLastLmsDataAccessed();
		}catch(Exception e){
			Log.e(this.CLASSNAME+".processMe", "ERROR: "+e.toString());
		}
	}
	
	
	/*
	 * makeContentPreviewCall
	 * We only do this when someone has logged in, but once in a while we 
	 * want to grab more recent data so that we can generate
	 * notifications as needed.
	 */
	private void makeContentPreviewCall(){
		try{
			// Check if we have network connectivity first
			ConnectivityManager connMgr = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED){
				String urlPing = c.getResources().getString(R.string.API_ContentPreview_URI);
				String urlBase = c.getResources().getString(R.string.API_d1m);
				wl.acquire();
				new ContentPreviewRequest().execute(urlBase+urlPing);
			}
		}catch(Exception e){
			Log.e(this.CLASSNAME+".onReceive", "ERROR: "+e.toString());
		}
	}
	
	
	/*
	 * ContentPreviewRequest
	 * Send out a plain GET request for the content preview
	 */
	private class ContentPreviewRequest extends AsyncTask<String, Void, String> {
	    @Override
	    protected String doInBackground(String... urls) {
	        String result = "";
	        for(String url : urls){
	        		// Plain GET with no Authorization header.
	        		DefaultHttpClient client = new DefaultHttpClient();
	            HttpGet request = new HttpGet(url);
	            HttpResponse response;
	            BufferedReader reader = null;
	            try {
	                response = client.execute(request);
	                HttpEntity entity = response.getEntity();
	                InputStream inputStream = entity.getContent();
	                reader = new BufferedReader(new InputStreamReader(inputStream));
	                String line = null;
	                while ((line = reader.readLine()) != null) {
	                    // readLine drops line terminators, so the body is joined without newlines.
	                    result += line;
	                }
	            } catch (Exception e) {
	            		// On failure, result keeps whatever was read before the error, and that is
	            		// still deserialized.
	            		Log.e(CLASSNAME+".Preview", "ERROR: "+e.toString());
	            } finally {
	            		try {
	            			if (reader != null) reader.close();
	            		} catch (Exception e) {
	            			Log.e(CLASSNAME+".Preview", "ERROR: "+e.toString());
	            		}
	            		client.getConnectionManager().shutdown();
	            }
	        }
	        return result;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    		ObjectCache oc = new ObjectCache(c, user);
	    		// Called even when result is empty.
	    		try{
	    			oc.deserializeContentPreview(result);
	    		}finally{
	    			wl.release();
	    		}
	    }
	}
}
