/*
 * Loads the Welcome Week data for a signed-in user into ObjectCache and then forwards to the
 * screen named by the launch intent. onCreate reads the user id, roles and extras from
 * preferences, resolves the orientation id, and then runs each load method. Each loader compares
 * the cached LastRefreshed against a cache policy read from resources through
 * Utils.isCacheExpired, and either sends an authenticated GET through makeApiCall or leaves the
 * cache alone. Replies arrive in the AsyncTask onPostExecute methods on the UI thread and are
 * written back through the deserialize helpers. The fields user, orientationId, forceRefresh and
 * route are all set in onCreate before any loader runs; makeApiCall depends on that order to fill
 * its URI placeholders.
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
import android.util.Log;
import android.widget.Toast;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._SGAAppointment;
import edu.garvotor.d1ma3.Models._Tags;
import edu.garvotor.d1ma3.Models._WWFullSessions;
import edu.garvotor.d1ma3.Models._WWLocations;
import edu.garvotor.d1ma3.Models._WWOrientation;
import edu.garvotor.d1ma3.Models._WWRegistrations;
import edu.garvotor.d1ma3.Models._WWSessions;
import edu.garvotor.d1ma3.Models._WWUserCollege;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WWSplash extends Activity {
	/**
	 * The activity itself, set in the constructor; it is the Context for ObjectCache, intents and
	 * toasts, including from the inner request tasks.
	 */
	Context c;
	private static final String CLASSNAME = "WWSplash";
	/**
	 * user keys every ObjectCache and replaces {USERID} in request URIs; orientationId replaces
	 * {ORIENTATIONID} and stays empty until getOrientation finds one.
	 */
	String user, orientationId;
	/**
	 * Matched by substring in redirectUser; an empty value falls through to the dashboard.
	 */
	private String route = "";

	/**
	 * When true, the registrations, full sessions, SGA, sessions and user college loaders pass 0
	 * to Utils.isCacheExpired in place of the stored refresh time; the colleges, locations and
	 * tracks loaders ignore it.
	 */
	boolean forceRefresh;

	/**
	 * Defaults are set here so the fields hold known values before onCreate; c can be this because
	 * an Activity is a Context.
	 */
	public WWSplash() {
		route = "";
		forceRefresh = false;
		orientationId = "";
		c = this;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.splash);
		// The same "d1ma3" preferences file is read again by getOrientation and by both request
		// tasks for the user id and auth key.
		SharedPreferences prefs = this.getSharedPreferences("d1ma3",
				Context.MODE_PRIVATE);
		// With an empty user nothing below loads or navigates, so the splash stays on screen.
		user = prefs.getString("user", "");
		forceRefresh = false;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getBoolean returns false when "forceReload" is absent, so only an explicit extra
			// turns the refresh on.
			forceRefresh = extras.getBoolean("forceReload");
			route = extras.getString("route", "");
		}

        String userRoles = prefs
                .getString("userRoles", "");

        // contains matches a substring of the whole roles string; an admin always gets a forced
        // refresh and has the saved session track and college filters reset.
        if(userRoles.contains("welcome-week-admin")){
            forceRefresh = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ww_sessions_active_track", "ALL SESSIONS ");
            editor.putString("ww_sessions_active_college", "SELECT YOUR COLLEGE");
            // commit writes synchronously, so the reset filters are stored before any loader or
            // later screen reads them.
            editor.commit();
        }

		if (!user.equals("")) {
			// getOrientation may return null when no orientation is cached for the stored role;
			// orientationId then stays empty and the else branch backs out of the splash.
			_WWOrientation ori = this.getOrientation();
			if (ori != null) {
				orientationId = ori.Id;
			}
			if (!orientationId.isEmpty()) {
				// Each loader sends at most one request. Responses arrive in any order and are
				// routed by URI in onPostExecute. Navigation happens once, from the first of
				// loadFullSessions or loadSessions with a fresh cache, or a sessions response.
				loadSGA();
				loadRegistrations();
				loadLocations();
				loadTracks();
				loadColleges();
				loadFullSessions();
				loadSessions();
			}
			else{
				// An Activity's default back handling finishes it, so a user with no orientation
				// leaves the splash without any request being sent.
				this.onBackPressed();
			}
		}
	}

	// Opens the screen named by the "route" extra, or the dashboard by default
	private void redirectUser() {
		// Opening the route finishes the splash, so later fresh caches and replies don't open it again.
		if (isFinishing()) {
			return;
		}
		Intent ww;
		// Checked in this order, so a route naming more than one screen opens the first match; for
		// example "WWSessions/WWPhotos" opens WWSessions.
		if(route.contains("WWSchedule")){
			ww = new Intent().setClass(c, WWSchedule.class);
		}
		else if(route.contains("WWSessions")){
			ww = new Intent().setClass(c, WWSessions.class);
		}
		else if(route.contains("WWPhotos")) {
			ww = new Intent().setClass(c, WWPhotos.class);
		}
		else{
			ww = new Intent().setClass(c, WWDashboard.class);
		}
		startActivity(ww);
		// Finishing after startActivity keeps the splash off the back stack, and it makes
		// isFinishing true for every later call.
		finish();
	}

	/**
	 * Each helper builds a new ObjectCache for c and user; no instance is kept between calls, so
	 * all reads and writes go through that cache's own storage.
	 */
	private void deserializeFullSessions(String json) {
		ObjectCache o = new ObjectCache(this.c, this.user);
		o.deserializeFullSessions(json);
	}

	private void deserializeSessions(String json) {
		ObjectCache o = new ObjectCache(this.c, this.user);
		o.deserializeSessions(json);
		// Only the sessions reply navigates after storing its data; the full sessions,
		// registrations and other replies only update the cache.
		this.redirectUser();
	}

	private void deserializeRegistrations(String json) {
		ObjectCache o = new ObjectCache(this.c, this.user);
		o.deserializeRegistrations(json);
	}

	private void deserializeColleges(String json) {
		ObjectCache o = new ObjectCache(this.c, this.user);
		o.deserializeColleges(json);
	}

	private void deserializeTracks(String json) {
		ObjectCache o = new ObjectCache(this.c, this.user);
		o.deserializeTracks(json);
	}

	private void deserializeUserCollege(String json) {
		ObjectCache o = new ObjectCache(this.c, this.user);
		o.deserializeUserCollege(json);
	}

	private void deserializeLocations(String json) {
		ObjectCache o = new ObjectCache(this.c, this.user);
		o.deserializeLocations(json);
	}

	private void deserializeSGA(String json) {
		ObjectCache o = new ObjectCache(this.c, this.user);
		o.deserializeSGA(json);
	}

	private _WWFullSessions getFullSessions() {
		ObjectCache o = new ObjectCache(this.c, this.user);
		return o.getFullSessions();
	}

	private _WWSessions getSessions() {
		ObjectCache o = new ObjectCache(this.c, this.user);
		return o.getSessions();
	}

	private _Tags getColleges() {
		ObjectCache o = new ObjectCache(this.c, this.user);
		return o.getColleges();
	}

	private _WWRegistrations getRegistrations() {
		ObjectCache o = new ObjectCache(this.c, this.user);
		return o.getRegistrations();
	}

	private _SGAAppointment getSGA() {
		ObjectCache o = new ObjectCache(this.c, this.user);
		return o.getSGA();
	}

	private _Tags getTracks() {
		ObjectCache o = new ObjectCache(this.c, this.user);
		return o.getTracks();
	}

	private _WWLocations getLocations() {
		ObjectCache o = new ObjectCache(this.c, this.user);
		return o.getLocations();
	}

	/**
	 * The orientation lookup is keyed by the "ww_role" preference as well as the user; an empty
	 * role is passed through as is.
	 */
	private _WWOrientation getOrientation() {
		SharedPreferences prefs = this.getSharedPreferences("d1ma3",
				Context.MODE_PRIVATE);
		String role = prefs.getString("ww_role","");
		ObjectCache o = new ObjectCache(this.c, this.user);
		return o.getOrientation(role);
	}

	private _WWUserCollege getUserCollege() {
		ObjectCache o = new ObjectCache(this.c, this.user);
		return o.getUserCollege();
	}

	/**
	 * Uses the extended cache policy; Integer.parseInt throws NumberFormatException if the
	 * resource is not a whole number, and nothing in this method or onCreate catches it.
	 */
	private void loadColleges() {
		_Tags cached = this.getColleges();
		String colleges = getResources().getString(R.string.API_WW_Colleges_URI);

		if (cached != null) {
			int cachePolicy = Integer
					.parseInt(getString(R.string.ww_extended_cache_policy));
			long collegesLastRefreshed = cached.LastRefreshed;
			if (Utils.isCacheExpired(collegesLastRefreshed, cachePolicy)) {
				this.makeApiCall(colleges);
			}
		} else {
			// A missing cache always triggers a request, whatever the policy.
			this.makeApiCall(colleges);
		}
	}

	/**
	 * Same pattern as loadColleges: the extended policy, no forceRefresh, and a request only when
	 * the cache is missing or expired.
	 */
	private void loadLocations() {
		_WWLocations cached = this.getLocations();
		String locations = getResources().getString(R.string.API_WW_Locations_URI);
		if (cached != null) {
			int cachePolicy = Integer
					.parseInt(getString(R.string.ww_extended_cache_policy));
			long locLastRefreshed = cached.LastRefreshed;
			if (Utils.isCacheExpired(locLastRefreshed, cachePolicy)) {
				this.makeApiCall(locations);
			}
		}
		else {
			this.makeApiCall(locations);
		}
	}

	private void loadTracks() {
		_Tags cached = this.getTracks();
		String tracks = getResources().getString(R.string.API_WW_Tracks_URI);

		if (cached != null) {
			int cachePolicy = Integer
					.parseInt(getString(R.string.ww_extended_cache_policy));
			long tracksLastRefreshed = cached.LastRefreshed;
			if (Utils.isCacheExpired(tracksLastRefreshed, cachePolicy)) {
				this.makeApiCall(tracks);
			}
		} else {
			this.makeApiCall(tracks);
		}
	}

	/**
	 * Wrapped in try so that any failure here, such as a bad policy string, is only logged and the
	 * loaders after it still run.
	 */
	private void loadRegistrations() {
		try{
			_WWRegistrations cached = this.getRegistrations();
			String registrations = getResources().getString(
					R.string.API_WW_Registrations_URI);

			if (cached != null) {
				int cachePolicy = Integer
						.parseInt(getString(R.string.ww_cache_policy));
				Long registrationsLastRefreshed = cached.LastRefreshed;
				if(this.forceRefresh){
					// Replacing the time with 0 leaves the expiry decision to Utils.isCacheExpired
					// while discarding the stored refresh time.
					registrationsLastRefreshed = 0L;
				}
				if (Utils.isCacheExpired(registrationsLastRefreshed, cachePolicy)) {
					this.makeApiCall(registrations);
				}
			} else {
				this.makeApiCall(registrations);
			}
		}catch(Exception ex){
			Log.d(CLASSNAME + ".loadRegist", "Unable to load registrations: " + ex);
		}
	}

	/**
	 * A fresh full sessions cache navigates at once; a stale one only sends a request, and that
	 * reply does not navigate, so navigation then waits for another loader or the sessions reply.
	 */
	private void loadFullSessions() {
		_WWFullSessions afCache = this.getFullSessions();
		String afSessions = getResources().getString(
				R.string.API_WW_Full_Sessions_URI);

		if (afCache != null) {
			int cachePolicy = Integer
					.parseInt(getString(R.string.ww_cache_policy));
			Long afLastRefreshed = afCache.LastRefreshed;
			if(this.forceRefresh){
				afLastRefreshed = 0L;
			}
			if (Utils.isCacheExpired(afLastRefreshed, cachePolicy)) {
				this.makeApiCall(afSessions);
			}
			else{
				this.redirectUser();
			}
		} else {
			this.makeApiCall(afSessions);
		}
	}

	private void loadSGA() {
		_SGAAppointment sga = this.getSGA();
		String sgaCall = getResources().getString(
				R.string.API_WW_SGA_URI);

		if (sga != null) {
			int cachePolicy = Integer
					.parseInt(getString(R.string.ww_cache_policy));
			// The cast widens LastRefreshed to long before boxing into Long, the same type the
			// other loaders pass.
			Long sgaLastRefreshed = (long) sga.LastRefreshed;
			if(this.forceRefresh){
				sgaLastRefreshed = 0L;
			}
			if (Utils.isCacheExpired(sgaLastRefreshed, cachePolicy)) {
				this.makeApiCall(sgaCall);
			}
		} else {
			this.makeApiCall(sgaCall);
		}
	}

	/**
	 * Uses the extended policy like colleges, but still honours forceRefresh; either a fresh cache
	 * or the sessions reply reaches redirectUser.
	 */
	private void loadSessions() {
		_WWSessions cached = this.getSessions();
		String sessions = getResources().getString(R.string.API_WW_Sessions_URI);
		if (cached != null) {
			int cachePolicy = Integer
					.parseInt(getString(R.string.ww_extended_cache_policy));
			Long sessionsLastRefreshed = cached.LastRefreshed;
			if(this.forceRefresh){
				sessionsLastRefreshed = 0L;
			}
			if (Utils.isCacheExpired(sessionsLastRefreshed, cachePolicy)) {
				this.makeApiCall(sessions);
			}
			else{
				this.redirectUser();
			}
		} else {
			this.makeApiCall(sessions);
		}
	}

    /**
     * Not called from onCreate; it runs only after a colleges reply has been stored, so the user
     * college is fetched after the college list.
     */
    private void loadUserCollege() {
		try{
            String ucCallUri = getResources().getString(R.string.API_WW_UserCollege_URI);
            _WWUserCollege ucCache = this.getUserCollege();
            if (ucCache != null) {
                int cachePolicy = Integer.parseInt(getString(R.string.ww_cache_policy));
                Long ucLastRefreshed = ucCache.LastRefreshed;
                if(this.forceRefresh){
                    ucLastRefreshed = 0L;
                }

                // Load user's college
                // checks if the ucCache for uc has expired or not
                if (Utils.isCacheExpired(ucLastRefreshed, cachePolicy)) {
                    // if cache expired, make API call
                    Log.d("WWSplash.loadUC", "cached version expired: display cached version and get new data");
                    this.makeApiCall(ucCallUri);
                } else {
                    // If ucCache hasn't expired then load cache version, don't make API call
                    Log.d("WWSplash.loadUC","cached version NOT expired: display cached version");
                    // A fresh user college cache can navigate on its own, which the isFinishing
                    // guard in redirectUser keeps to a single navigation.
                    this.redirectUser();
                }
            } else {
                Log.d("WWSplash.loadUC","cached version does not exist: get new data");
                this.makeApiCall(ucCallUri);
            }
        }catch(Exception ex){
			Log.d("WWSplash.loadUC", "Unable to load user college: " + ex);
        }
	}

	/**
	 * Sends nothing without an active connected network; a toast is shown instead, so that data
	 * set never gets a reply to route.
	 */
	public void makeApiCall(String apiUri) {
		// check for network
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null
				&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {

			String apiName = getResources().getString(R.string.API_duapp4);
			String full_uri;
			// URIs containing "SGA" go to AuthGetRequest against the API_d1m base with no
			// placeholder substitution; all others use the API_duapp4 base.
			if(apiUri.contains("SGA"))
			{
				// SGA data comes from a different API host
			    AuthGetRequest getRequest = new AuthGetRequest();
                apiName = getResources().getString(R.string.API_d1m);
                full_uri = apiName + apiUri;
                getRequest.execute(full_uri);
			}
			else{
					// Placeholders are swapped in plain text, for example
					// "users/{USERID}/orientations/{ORIENTATIONID}" with user "u1" and orientation
					// "7" becomes the base plus "users/u1/orientations/7".
					full_uri = apiName + apiUri.replace("{USERID}",user)
						.replace("{ORIENTATIONID}",orientationId);
					AuthGetWWRequest getWWRequest = new AuthGetWWRequest();
					getWWRequest.execute(full_uri);
			}
			// Turned on for each request sent; nothing in this class turns it off.
			setProgressBarIndeterminateVisibility(true);
		} else {
			Toast.makeText(getApplicationContext(), "No network access",
					Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Fetches each URI on a background thread and returns a flat list holding body, URI and ETag
     * for each reply with status 200; a failed request adds nothing.
     */
    private class AuthGetWWRequest extends AsyncTask<String, Void, List<String> > {
        /**
         * Three seconds to connect, and thirty seconds both for socket reads and for waiting on a
         * pooled connection.
         */
        private static final int WAIT_TIMEOUT = 30000;
        private static final int REGISTRATION_TIMEOUT = 3 * 1000;

        @Override
        protected List<String> doInBackground(String... urls) {
            List<String> result = new ArrayList<String>();
            String etag = "";
            String authHeader = "";

            for (String uri : urls) {
                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams,
                            REGISTRATION_TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParams, WAIT_TIMEOUT);
                    ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);

                    SharedPreferences prefs = getSharedPreferences("d1ma3",
                            MODE_PRIVATE);

                    String userId = prefs.getString("user", "");
                    String authKey = prefs.getString("authKey", "");
                    String timestamp = Utils.getUTCdatetimeAsString();
                    // The header is "amx ", the user id, a hash of the auth key over the full URI
                    // plus timestamp, and that same timestamp, joined by colons; newlines are
                    // stripped from the hash because a header value cannot span lines.
                    authHeader = "amx "
                            + userId
                            + ":"
                            + Utils.generateHash(authKey, uri + timestamp).replace(
                            "\n", "") + ":" + timestamp;
                    String apiName = c.getResources().getString(R.string.API_d1m);

                    HttpGet httpget = new HttpGet(uri);
                    httpget.setHeader("Accept",
                            "application/json");
                    httpget.setHeader("Authorization", authHeader);

                    HttpResponse response = httpClient.execute(httpget);
                    // The ETag is read on every reply but kept only when the status is 200, where
                    // it goes into the third slot.
                    Header eTag = response.getFirstHeader("ETag");
                    if(eTag != null)
                    {
                        etag = eTag.getValue();
                    }
                    StatusLine status = response.getStatusLine();
                    if (status.getStatusCode() == HttpStatus.SC_OK) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        HttpEntity respEntity = response.getEntity();
                        respEntity.writeTo(out);
                        out.close();

                        // The order body, URI, ETag is the layout onPostExecute reads from slots
                        // 0, 1 and 2.
                        result.add(out.toString());
                        result.add(uri);
                        result.add(etag);

                    } else {
                        Log.e(CLASSNAME + ".authGet", "Could not retreive data: "
                                + status.getReasonPhrase());
                        // Closes the connection.
                        HttpEntity respEntity = response.getEntity();
                        // Closing the content stream on an error status releases the connection
                        // without reading the body.
                        respEntity.getContent().close();
                    }

                } catch (Exception ex) {
                    // Errors are only logged and the loop goes on; with a single URI the list
                    // stays empty.
                    Log.e(CLASSNAME + ".authGet", "ERROR: " + ex.toString());
                }

            }

            return result;

        }

        @Override
        protected void onPostExecute(List<String> result) {
            // An empty list means the request failed, so nothing is cached or navigated for that
            // URI.
            if(result != null && result.size() > 0 ){
                String resultContent = result.get(0);
                String site = result.get(1);
                String etag = result.get(2);

                // dispatch on the request URI to the matching cache
                if(site.toLowerCase().contains("are_full")){

                    deserializeFullSessions(resultContent);
                }
                else if(site.toLowerCase().contains("sessions") && !site.toLowerCase().contains("are_full")){
                    Toast.makeText(c, "Updating Sessions", Toast.LENGTH_SHORT).show();
                    deserializeSessions(resultContent);
                }
                else if(site.toLowerCase().contains("users/" + user + "/orientations/")){

                    deserializeRegistrations(resultContent);
                }
                else if(site.toLowerCase().contains("tracks")){
                    Toast.makeText(c, "Updating Tracks", Toast.LENGTH_SHORT).show();
                    deserializeTracks(resultContent);
                }
                else if(site.toLowerCase().contains("users/" + user)){
					Log.d(CLASSNAME + ".PostExecute",resultContent);
                    deserializeUserCollege(resultContent);
                }
                else if(site.toLowerCase().contains("colleges")){
                    Toast.makeText(c, "Updating Colleges", Toast.LENGTH_SHORT).show();
                    deserializeColleges(resultContent);
                    // Storing the colleges starts the user college load, which may send one more
                    // request through makeApiCall.
                    loadUserCollege();
                }
                else if(site.toLowerCase().contains("locations")){
                    Toast.makeText(c, "Updating Locations", Toast.LENGTH_SHORT).show();
                    deserializeLocations(resultContent);
                }
            }
        }
	}

    /**
     * Fetches SGA data with a header that lacks the "amx " prefix and returns the body as a
     * string; for several URIs the last successful body wins, and "" is returned when all fail.
     */
    private class AuthGetRequest extends AsyncTask<String, Void, String> {
        private static final int WAIT_TIMEOUT = 30000;
        private static final int REGISTRATION_TIMEOUT = 3 * 1000;

        @Override
        protected String doInBackground(String... urls) {
            String body = "";
            String authHeader = "";

            for (String uri : urls) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams,
                            REGISTRATION_TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParams, WAIT_TIMEOUT);
                    ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);

                    SharedPreferences prefs = getSharedPreferences("d1ma3",
                            MODE_PRIVATE);

                    String userId = prefs.getString("user", "");
                    String authKey = prefs.getString("authKey", "");
                    String timestamp = Utils.getUTCdatetimeAsString();
                    authHeader = userId
                            + ":"
                            + Utils.generateHash(authKey, uri + timestamp).replace(
                            "\n", "") + ":" + timestamp;
                    HttpGet httpget = new HttpGet(uri);
                    httpget.setHeader("Accept",
                            "application/json");
                    httpget.setHeader("Authorization", authHeader);

                    HttpResponse response = httpClient.execute(httpget);

                    StatusLine status = response.getStatusLine();
                    if (status.getStatusCode() == HttpStatus.SC_OK) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        HttpEntity respEntity = response.getEntity();
                        respEntity.writeTo(out);
                        out.close();

                        // Only a 200 reply overwrites body; an error status leaves it at "" or at
                        // an earlier URI's body.
                        body = out.toString();
                    } else {
                        Log.e(CLASSNAME + ".authGet", "Could not retreive data: "
                                + status.getReasonPhrase());
                        // Closes the connection.
                        HttpEntity respEntity = response.getEntity();
                        respEntity.getContent().close();
                        Log.e(CLASSNAME + ".authGet", "Closing connection: "
                                + status.getReasonPhrase());
                    }

                } catch (Exception ex) {
                    Log.e(CLASSNAME + ".authGet", "ERROR: " + ex.getMessage());
                }

            }

            return body;

        }

        @Override
        protected void onPostExecute(String result) {
			// The result is passed to deserializeSGA as is, so a failed fetch hands it an empty
			// string.
			Toast.makeText(c, "Checking for Small Group Advising", Toast.LENGTH_SHORT).show();
            deserializeSGA(result);
        }
    }
}
