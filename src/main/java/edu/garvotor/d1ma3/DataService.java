/*
 * Runs HTTP requests on the service's worker thread, one intent at a time, and broadcasts each
 * result back inside the app. onHandleIntent reads the URL and request type from the intent into
 * the URL and TYPE fields, which the three request methods read instead of taking parameters, so
 * those fields must be set before any of them runs. Each request method returns a two-element
 * array of body and ETag and falls back to empty strings on error. The reply intent carries a
 * label made of the URL and local time, the body and the ETag. VOID_GET runs the same plain GET
 * but sends no reply.
 */
package edu.garvotor.d1ma3;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.Log;

import edu.garvotor.d1ma3.Helpers.Utils;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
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

public class DataService extends IntentService {
	public static final String CLASSNAME = "DataService";
	/**
	 * Connection-establish timeout of 3 seconds; the 30-second value below is used both for
	 * waiting on socket data and for obtaining a connection from the manager.
	 */
	private static final int REGISTRATION_TIMEOUT = 3 * 1000;
	private static final int WAIT_TIMEOUT = 30 * 1000;
    public static final String REQUEST_STRING = "RequestUri";
    public static final String REQUEST_TYPE   = "RequestType";
    public static final String RESPONSE_STRING = "RequestResponse";
    public static final String RESPONSE_MESSAGE = "RequestResponseMessage";
    public static final String RESPONSE_ETAG = "RequestResponseEtag";
    /**
     * Set per intent by onHandleIntent and read by getRequest, authGetRequest and authPostRequest.
     */
    private String TYPE = null;
    private String URL  = null;
	
	public DataService () {
		super("Create new DataService");
	}

	@Override
    protected void onHandleIntent(Intent requestIntent) {
        String[] bodyAndEtag;
        String response = "";
        String etag     = "";
        String time     = "";
         
        try {
             URL    = requestIntent.getStringExtra(REQUEST_STRING);
             TYPE   = requestIntent.getStringExtra(REQUEST_TYPE);
             // Label for the reply: the requested URL, a space, then the current local time
             // formatted as month/day/year and 12-hour time with an am/pm marker.
             time = URL + " " + DateFormat.format("MM/dd/yy h:mmaa", System.currentTimeMillis());
              
             // GET and VOID_GET share the unsigned request; AUTH_GET and AUTH_POST add the
             // Authorization header; any other type leaves response and etag empty but still
             // broadcasts them.
             if (TYPE.equals("GET") || TYPE.equals("VOID_GET")) {
                 bodyAndEtag = getRequest();     	 
            	 
                 // Index 0 is the body and index 1 the ETag; each is replaced by "" if null so the
                 // reply extras are non-null strings.
                 response = bodyAndEtag[0];
            	 if (null == response) {
                     response = "";
            	 }
            	 
            	 etag = bodyAndEtag[1];
                 if (null == etag) {
                     etag = "";
            	 }            	 
                 
             } else if (TYPE.equals("AUTH_GET")) {
                 bodyAndEtag = authGetRequest();     	 
                 
            	 response = bodyAndEtag[0];
            	 if (null == response) {
                     response = "";
            	 }
            	 
            	 etag = bodyAndEtag[1];
                 if (null == etag) {
                     etag = "";
            	 }            	 
            	 
             } else if (TYPE.equals("AUTH_POST")) {
                 bodyAndEtag = authPostRequest();     	 
                 
            	 response = bodyAndEtag[0];
            	 if (null == response) {
                     response = "";
            	 }
            	 
            	 etag = bodyAndEtag[1];
                 if (null == etag) {
                     etag = "";
            	 }             	  
            	
             }
        } catch (Exception e) {
        	// Any exception here is only logged; the broadcast below still goes out with whatever
        	// values were set before the failure.
        	Log.e(CLASSNAME + ".onIntent", "ERROR: " + e.toString());
        }
 
        // Any receiver in this app registered for this action with the default category gets the reply.
        if (!TYPE.equals("VOID_GET")) {
	       	// The action string must match the receiving filter, and setPackage keeps the
	       	// broadcast inside this app.
	       	Intent replyIntent = new Intent();
	        replyIntent.setAction("edu.garvotor.d1ma3.intent.action.PROCESS_RESPONSE");
	        replyIntent.setPackage(getPackageName());
	        replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        replyIntent.putExtra(RESPONSE_STRING, time);
	        replyIntent.putExtra(RESPONSE_MESSAGE, response);
	        replyIntent.putExtra(RESPONSE_ETAG, etag);
	        sendBroadcast(replyIntent);
        }
    }
	
	/* *********************************************************************** */
	
    protected String[] getRequest(){
        String result = "";
        String etag   = "";
        // A fresh client per call; its connection manager is shut down in the finally block, so no
        // connection is reused between requests.
        HttpClient httpClient = new DefaultHttpClient();
        try{
            /* Start the call */
            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);    // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT); // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
            // Bounds how long the client waits to obtain a connection from its connection manager.
            ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);
            HttpGet getRequest = new HttpGet(URL);
            getRequest.setHeader("Accept", "application/json");
            
            HttpResponse httpResponse = httpClient.execute(getRequest);
            // The ETag is read before the status check, so it is returned even when the status is
            // not 200 and the body stays empty.
            Header h = httpResponse.getFirstHeader("ETag");
            if (h != null) {
            	etag = h.getValue();
            }

            /* Response received from the server */
            StatusLine status = httpResponse.getStatusLine();
            if(status.getStatusCode() == HttpStatus.SC_OK) {
                // The whole entity is buffered in memory and converted with the platform default
                // charset.
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
    	        HttpEntity entity = httpResponse.getEntity();
    	        entity.writeTo(ostream);
    	        ostream.close();
    	        result = ostream.toString();

            } else {
                Log.e(CLASSNAME + ".getRequest", "Could not retreive data from: " + URL + "-- (" + status.getStatusCode() + ") " + status.getReasonPhrase());
                // Closing the content stream consumes the unsuccessful response before the
                // connection manager is shut down.
                httpResponse.getEntity().getContent().close();
            }

        } catch(Exception e) {
            Log.e(CLASSNAME + ".getRequest", "ERROR: " + e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // Always two entries; result is "" unless the status was 200, and etag is "" unless the
        // header was present.
        return new String[]{result, etag};
    }

    /* *********************************************************************** */
 
    protected String[] authGetRequest() {
        String result = "";
        String etag   = "";
        HttpClient httpClient = new DefaultHttpClient();
        try {
            /* Start the call */
            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);    // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT); // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
            ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);
            
            /* Get user & authKey from settings */
            final String PREFS_NAME = "d1ma3";
            // Credentials come from the private "d1ma3" preferences; missing keys become "", which
            // still yields a header of the form ":hash:time".
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            String uid        = settings.getString("user", "");
            String authKey    = settings.getString("authKey", "");
            String utcDatetime = Utils.getUTCdatetimeAsString();
            // Authorization value is "user:hash:time", where the hash is computed with authKey
            // over the full URL followed by the same UTC time string; newlines in the hash are
            // removed because an HTTP header value must stay on one line.
            String uri         = uid + ":" + Utils.generateHash(authKey, URL + utcDatetime).replace("\n", "") + ":" + utcDatetime;
            
            HttpGet getRequest = new HttpGet(URL);
            getRequest.setHeader("Accept", "application/json");
            getRequest.setHeader("Authorization", uri);
            
            // Referrer header for Courses, Registrations, Candid and PhotoIdentity
            if (URL.contains("Faculty/Courses")  || URL.contains("Faculty/StudentRegistrations")  || URL.contains("Candid") 
            	|| URL.contains("PhotoIdentity")) {
                // Only URLs containing one of these four path fragments get the extra header,
                // whose value comes from the API_d1m string resource.
                getRequest.setHeader("Referrer", getResources().getString(R.string.API_d1m));
            }
            
            HttpResponse httpResponse = httpClient.execute(getRequest);
            Header h = httpResponse.getFirstHeader("ETag");
            if (h != null) {
            	etag = h.getValue();
            }

            /* Response received from the server */
            StatusLine status = httpResponse.getStatusLine();
            if(status.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
    	        HttpEntity entity = httpResponse.getEntity();
    	        entity.writeTo(ostream);
    	        ostream.close();
    	        result = ostream.toString();
    	        // Logs the whole response body at debug level on success.
    	        Log.d(CLASSNAME + ".authGet", "Response >> " + result);
            } else {
                Log.e(CLASSNAME + ".authGet", "Could not retreive data: " + status.getReasonPhrase());
                httpResponse.getEntity().getContent().close();
            }
        } catch(Exception e) {
            Log.e(CLASSNAME + ".authGet", "ERROR: " + e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return new String[]{result, etag};
    }
 
    /* *********************************************************************** */
 
    protected String[] authPostRequest() {
        String result = "";
        String etag   = "";
        HttpClient httpClient = new DefaultHttpClient();
        try {
            /* Start the call */
            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);    // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT); // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
            ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT); 

            /* get user & authKey from settings */
            final String PREFS_NAME = "d1ma3";
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            String uid        = settings.getString("user", "");
            String authKey    = settings.getString("authKey", "");
            String utcDatetime = Utils.getUTCdatetimeAsString();
            String uri         = uid + ":" + Utils.generateHash(authKey, URL + utcDatetime).replace("\n", "") + ":" + utcDatetime;
            HttpPost httpPostRequest = new HttpPost(URL);
            httpPostRequest.setHeader("Accept", "application/json");
            httpPostRequest.setHeader("Authorization", uri);
            StringEntity se = null;
            // Fixed JSON request body, sent unchanged on every AUTH_POST regardless of the
            // intent's extras.
            String jObj = "{\"AnnouncementActivitySince\":\"/Date(-928164000000-0400)/\", \"CourseActivitySince\": [], \"HoldActivitySince\":\"/Date(-928164000000-0400)/\" }";
            try { 
                se = new StringEntity(jObj);
            } catch (Exception e) {
            	Log.e(CLASSNAME + ".AuthPost", e.toString());
            }
            
            // The entity is labelled UTF-8 JSON, and the same object is attached to the POST.
            se.setContentEncoding("UTF-8");
            se.setContentType("application/json");
            httpPostRequest.setEntity(se);

            // Signed the same way as authGetRequest: the hash covers only the URL and time, not
            // the posted body.
            HttpResponse httpResponse = httpClient.execute(httpPostRequest);
            Header h = httpResponse.getFirstHeader("ETag");
            if (h != null) {
            	etag = h.getValue();
            }
            
            /* Response received from the server */
            StatusLine status = httpResponse.getStatusLine();

            // Success is only status 200; any other status leaves result empty but keeps the ETag
            // read above.
            if(status.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                HttpEntity entity = httpResponse.getEntity();
                entity.writeTo(ostream);
                ostream.close();
                result = ostream.toString();
            } else {
                Log.e(CLASSNAME + ".AuthPost", "Could not retreive data: " + status.getReasonPhrase());
                httpResponse.getEntity().getContent().close();
                Log.e(CLASSNAME + ".AuthPost", status.getReasonPhrase());
            }

        } catch(Exception e) {
            Log.e(CLASSNAME + ".AuthPost", "ERROR: " + e.toString());
        } finally {
            // Runs on success, failure and exception alike, releasing the per-call client.
            httpClient.getConnectionManager().shutdown();
        }
        return new String[]{result, etag};
    }
}
