package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import edu.garvotor.d1ma3.Helpers.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * Announcement
 * Main UI for displaying an announcement, with ability to 
 * dismiss it.
 */
public class Announcement extends D1Activity {
	/**
	 * The field initializer captures the activity itself, used as the context when returning to
	 * the list screen.
	 */
	Context c = this;
	private String ANNOUNCEMENT_ID = "";
	private Boolean markForDeletion = false;
	
	// Variables for creating requests 
	private static final int REGISTRATION_TIMEOUT = 3 * 1000; // ms
	private static final int WAIT_TIMEOUT = 30 * 1000; // ms
	public static final String CLASS_NAME = "Announcement";
	private static final String FAILOVER_MSG = "Could not load Announcement";
	
	/*
	 * onCreate
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// Set layout
			setContentView(R.layout.announcement);
			
			// Get ids of already viewed announcements
			SharedPreferences settings = getSharedPreferences("d1ma3", 0);
			String user = settings.getString("user", "");
			String viewed_announcements = settings.getString(user+"_viewedAnnouncements", "");
			// split never returns null. On an empty preference it yields one empty string, so the
			// first saved list starts with a comma, for example ",42".
			String[] viewedIds = viewed_announcements.split(",");
			
			// Get Intent, to get Extra information
			Intent intent = this.getIntent();
			Bundle extras = intent.getExtras();
			// Missing extras throw here, and the catch shows the failover message.
			this.ANNOUNCEMENT_ID = extras.getString("Announcement_id");
			
			// Format and add data to local SharedPreference
			List<String> viewedAnnouncementIds = new ArrayList<String>();
			if(viewedIds!=null && viewedIds.length > 0){
				// Add old id's
				for(String viewedId:viewedIds){
					// The current id is appended on every open, so the stored list can hold
					// duplicates.
					viewedAnnouncementIds.add(viewedId);
				}
			}
			// Add this announcement's id
			viewedAnnouncementIds.add(this.ANNOUNCEMENT_ID);
			String viewedAnnouncementIdsStr = TextUtils.join(",", viewedAnnouncementIds);
			settings = getSharedPreferences("d1ma3", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(user+"_viewedAnnouncements", viewedAnnouncementIdsStr); 		    
			editor.commit();
			
			// Set all the text
			TextView txtTitle = (TextView)findViewById(R.id.Title);
			WebView  txtMessage = (WebView)findViewById(R.id.Message);
			TextView txtDate = (TextView)findViewById(R.id.Date);
			txtTitle.setText(extras.getString("Announcement_title"));
			txtMessage.loadData(extras.getString("Announcement_message"), "text/html", null);
			txtDate.setText(extras.getString("Announcement_date"));
			
			// Mark Announcement as Read
			markAnnouncementAsRead();
		}catch(Exception ex){
			Log.e(this.CLASS_NAME+".onCreate", "ERROR: "+ex.toString());
			this.failover(Announcement.FAILOVER_MSG);
		}
	}
	
	
	/*
	 * deleteAnnouncement
	 * When we hit the dismiss button we ping the Announcement Delete endpoint
	 */
	public void deleteAnnouncement(View v){
		try{
			ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED){
				TextView deleteAnnouncementBtnText = ((TextView)findViewById(R.id.DeleteAnnouncement));
				// Swaps the dismiss button for the progress indicator while the request runs.
				deleteAnnouncementBtnText.setVisibility(View.GONE);
				View markerProgress = (View)findViewById(R.id.MarkerProgress);
				markerProgress.setVisibility(View.VISIBLE);
				
				String urlPing = getResources().getString(R.string.API_Announcement_Delete_URI);
				String urlBase = getResources().getString(R.string.API_d1m);
				// Must be set before execute so that onPostExecute sees it. The field is shared by
				// every AuthPutRequest of this activity, so any request that finishes after this
				// point, including the read request from onCreate, runs the deletion branch.
				this.markForDeletion = true;
				new AuthPutRequest().execute(urlBase+urlPing);
			}else{
				Toast.makeText(getApplicationContext(),"No network access, not able to delete at this time.", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception ex){
			Log.e(this.CLASS_NAME+".delete", "ERROR: "+ex.toString());
			Toast.makeText(getApplicationContext(),"Not able to delete at this time.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/*
	 * markAnnouncementAsRead
	 * If we're online the announcement's been read, make the API call so it doesn't 
	 * ping the user when this refreshes. Don't save as local delete here because 
	 * if it's marked as read, then it won't come up on the next MeDelta
	 */
	public void markAnnouncementAsRead(){
		try{
			ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED){
				String urlPing = getResources().getString(R.string.API_Announcement_Read_URI);
				String urlBase = getResources().getString(R.string.API_d1m);
				// Runs on every open while online, so a reopened announcement is marked read
				// again.
				new AuthPutRequest().execute(urlBase+urlPing);
			}else{
				Toast.makeText(getApplicationContext(),"No network access, not able to mark as read at this time.", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception ex){
			Log.e(this.CLASS_NAME+".read", "ERROR: "+ex.toString());
			Toast.makeText(getApplicationContext(),"Not able to mark as read at this time.", Toast.LENGTH_SHORT).show();
		}
	}

	
	/*
	 * onBackPressed
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Starts the list screen instead of calling super, so this activity is not finished and
		// stays on the back stack.
		startActivity(new Intent().setClass(this,Announcements.class));
	}
	
	
	/*
	 * AuthPutRequest
	 * Send out an authorized request
	 */
	private class AuthPutRequest extends AsyncTask<String, Void, String> {
	    @Override
	    protected String doInBackground(String... urls) {
	        String result = "";
	        for(String url : urls){
	                // For each url, make the request 
	        			HttpClient httpClient = new DefaultHttpClient();
	                final HttpParams httpParams = httpClient.getParams();
	            		HttpConnectionParams.setConnectionTimeout(httpParams, REGISTRATION_TIMEOUT);
	            			HttpConnectionParams.setSoTimeout(httpParams, WAIT_TIMEOUT);
	            			ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);
	            			
	              // Create Authentication String: user:digest:datetime
	            		SharedPreferences settings = getSharedPreferences("d1ma3", 0);
	            		String auth_user = settings.getString("user", "");
	            		String auth_key = settings.getString("authKey", "");
	            		String cur_datetime = Utils.getUTCdatetimeAsString();
	            		// Same user:digest:datetime scheme as the background delta request, with
	            		// the digest over URL plus datetime.
	            		String original = auth_user+":"+Utils.generateHash(auth_key, url+cur_datetime).replace("\n","")+":"+cur_datetime;
	          		
	                // Create Requests
	                DefaultHttpClient client = new DefaultHttpClient();
	                HttpPost post = new HttpPost(url);
	                
	                // Set request Headers
	                post.setHeader("X-Http-Method-Override", "PUT");
	                post.setHeader("Accept", "application/json");
	                post.setHeader("DoesNotHandleFaults", "1");
	                post.setHeader("Authorization", original);
	                
	                // Set StringEntity
	                StringEntity sEnt = null;
					try {
						// The body is the bare announcement id, labelled as JSON.
						sEnt = new StringEntity(ANNOUNCEMENT_ID);
					} catch (UnsupportedEncodingException e) {e.printStackTrace();}
	                sEnt.setContentEncoding("UTF-8");
	                sEnt.setContentType("application/json");
	                post.setEntity(sEnt);
	            	  try {
		                HttpResponse response = client.execute(post);
		                // Set Result
		                HttpEntity entity = response.getEntity();
		                InputStream inputStream = entity.getContent();
		                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		                String line = null;
		                while ((line = reader.readLine()) != null) {
		                    result += line;
		                }
	            	 } catch (Exception e) {
	            		Log.e("Announcement.putRequest", "ERROR: "+e.toString());
	            		// This runs off the main thread, which has no looper for a toast.
	            		runOnUiThread(new Runnable() {
	            			public void run() {
	            				Toast.makeText(getApplicationContext(),"Not able to delete at this time",Toast.LENGTH_SHORT).show();
	            			}
	            		});
	            	 } finally {
	            		client.getConnectionManager().shutdown();
	            	 }
	        }
	        return result;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        // Runs whatever the response, even "" after a failure, so the dismissed id is recorded
	        // locally either way.
	        if(markForDeletion){
				SharedPreferences settings = getSharedPreferences("d1ma3", 0);
				// Add the Announcement ID to a local list of Announcement ID's that the user has deleted.
				// This way, if they could not hit the delete API endpoint, we won't show this announcement to the user again
				String user = settings.getString("user", "");
				String deletedAnnouncements = settings.getString(user+"_deletedAnnouncements", "");
				// Same split rule as the viewed list: an empty preference gives one empty entry,
				// so the first saved list begins with a comma.
				String[] deletedIds = deletedAnnouncements.split(",");
				
				// Format and add data to local SharedPreference
				List<String> deletedAnnouncementIds = new ArrayList<String>();
				if(deletedIds!=null && deletedIds.length > 0){
					// Add old id's
					for(String deletedId:deletedIds){
						deletedAnnouncementIds.add(deletedId);
					}
				}
				// Add this announcement's id to the deleted list
				deletedAnnouncementIds.add(ANNOUNCEMENT_ID);
				String deletedAnnouncementIdsStr = TextUtils.join(",",deletedAnnouncementIds);
				settings = getSharedPreferences("d1ma3", 0);
				settings.edit().putString(user+"_deletedAnnouncements",deletedAnnouncementIdsStr).commit();	
				
				// Show them toast that the announcement was dismissed
				Toast.makeText(getApplicationContext(),"Dismissed",Toast.LENGTH_SHORT).show();
				
				// Switch back to the Announcements screen
				Intent newIntent = new Intent().setClass(c, Announcements.class);
				startActivity(newIntent);
	        }
	    }
	}


}
