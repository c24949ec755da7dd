/*
 * Signs a user in and then registers the device for push messages. The sign-in screen cleans the
 * typed user name, posts it with the password as JSON on the DoAuthentication background task, and
 * updatePage either shows an error built from the raw response or stores the returned user id and
 * auth key in the "d1ma3" preferences and opens Splash. After a successful sign-in,
 * FCMRegistration asks Firebase for an instance token and stores it, and its callback starts
 * DispatcherRegistration. DispatcherRegistration posts device details with an Authorization header
 * signed from the "user" and "authKey" values it reads back from the same preferences. The
 * activity and its tasks share the jsonCreds, userName and registrationId fields and that
 * preferences file.
 */
package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import edu.garvotor.d1ma3.Helpers.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Signin extends Activity {
    public static final String CLASSNAME = "Signin";
    /**
     * Built by sendCreds just before DoAuthentication starts; the background task only serializes
     * it, so it must be set first.
     */
    private JSONObject jsonCreds;
    /**
     * Holds the cleaned user name from sendCreds; updatePage replaces it with the text after the
     * first dot when it has one.
     */
    private String userName;
    /**
     * Lets the anonymous Firebase listener reach the activity, where `this` would be the listener
     * itself.
     */
    private Context c = this;
    /**
     * Set from the Firebase token in FCMRegistration's success callback.
     */
    public String registrationId = "";
    public String senderId = "YOUR_SENDER_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // must be before setContentView

        setContentView(R.layout.login);

        Typeface fut = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
        TextView t = (TextView) findViewById(R.id.userNameLabel);
        t.setTypeface(fut);
        t = (TextView) findViewById(R.id.pwdLabel);
        t.setTypeface(fut);

        // Add Key listener to button for Signin
        EditText txt = (EditText) findViewById(R.id.pwd);
        // Makes Enter in the password field submit, like the button. Only ACTION_DOWN is handled,
        // so one key press sends the credentials once, not again on key up.
        txt.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event != null)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    sendCreds(v);

                    // Returning true consumes the Enter key so the password field does not also
                    // handle it.
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Does nothing without an active connected network except show a toast. It also returns
     * silently when the cleaned user name or the password is empty. Otherwise it swaps the submit
     * button for a progress indicator and starts DoAuthentication.
     */
    public void sendCreds(View v) {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null // connected to the internet
                && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
            String strUserName = ((EditText) findViewById(R.id.userName)).getText().toString();
            Pattern msPattern = Pattern.compile("^(.+)@.+\\.edu$");
            Matcher userNameMatch = msPattern.matcher(strUserName);
            if (userNameMatch.find() && userNameMatch.group(1) != null) {
                strUserName = userNameMatch.group(1).toString();
            }
            // Spaces are removed after the address is stripped, so " ab c " becomes "abc".
            strUserName = strUserName.replaceAll(" ", "");
            userName = strUserName;
            String strPwd = ((EditText) findViewById(R.id.pwd)).getText().toString();
            if (userName.length() > 0 && strPwd.length() > 0) {
                findViewById(R.id.ButtonSendFeedback).setVisibility(View.GONE);
                findViewById(R.id.marker_progress).setVisibility(View.VISIBLE);
                // Create JSON object
                jsonCreds = new JSONObject();
                try {
                    jsonCreds.put("Password", strPwd);
                    jsonCreds.put("UserId", userName);
                } catch (JSONException e) {
                    Log.e("Signin.sendCreds", "ERROR" + e.getMessage());
                }
                // make the request
                new DoAuthentication().execute(getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_Authentication_URI));
            }
        } else {
            Toast.makeText(getApplicationContext(), "No network access", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs from onPostExecute with the raw response body, which is "" if the request failed. Any
     * parse failure, including a missing AuthKey or UserId, goes to the error branch, which picks
     * the message by searching the raw text.
     */
    public void updatePage(String result) {
        String strAuthKey;
        String userId;
        try {
            JSONObject json = new JSONObject(result);
            strAuthKey = json.getString("AuthKey");
            userId = json.getString("UserId");
        } catch (Exception e) {

            // Build an informative message for the error
            String userMsg;
            // Order matters: specific database codes are tested before the catch-all "ORA-" check.
            // An empty or unrecognized body gets the final server-not-responding message.
            if (result.contains("Unauthorized")) {
                userMsg = "That user-id and password didn't work.  Please try again.";
            } else if (result.contains("ORA-1035")) {
                userMsg = "Your password was fine, but sign in cannot complete because other systems at Westbrook weren't ready when needed (Banner is being serviced). " +
                        "Try again later.";
            } else if (result.contains("ORA-1034")) { // ORA-10343 gets matched too!
                userMsg = "Your password was fine, but sign in cannot complete because other systems at Westbrook weren't ready when needed (Banner is down). " +
                        "Try again later.";
            } else if (result.contains("ORA-12154")) {
                userMsg = "Your password was fine, but sign in cannot complete because other systems at Westbrook weren't ready when needed (Banner can't be found). " +
                        "Try again later.";
            } else if (result.contains("ORA-12170") || result.contains("Connection request timed out")) {
                userMsg = "Your password was fine, but sign in cannot complete because other systems at Westbrook weren't ready when needed (Banner is slow). " +
                        "Try again later.";
            } else if (result.contains("ORA-")) {
                userMsg = "Your password was fine, but sign in cannot complete because other systems at Westbrook weren't ready when needed (Banner is having database issues). " +
                        "Try again later.";
            } else {
                userMsg = "Your password was fine, but sign in cannot complete because other systems at Westbrook weren't ready when needed (The server is not responding; it may be down). " +
                        "Try again later.";
            }
            Log.e("Login.updatePage", e.toString());
            TextView err = (TextView) findViewById(R.id.errorMessage);
            err.setText(userMsg);
            err.setVisibility(View.VISIBLE);
            // Restores the submit button and hides the progress indicator so the user can try
            // again.
            findViewById(R.id.marker_progress).setVisibility(View.GONE);
            findViewById(R.id.ButtonSendFeedback).setVisibility(View.VISIBLE);
            return;
        }
        // Save the root userName, if there is one
        String root = "";
        // A split with limit -1 keeps empty pieces. "root.user" gives root "root" and userName
        // "user", while "a.b.c" gives "a" and "b" and drops "c". The stored "user" value comes
        // from the server's UserId, not from this field.
        if (userName.contains(".")) {
            String[] parts = userName.split("\\.", -1);
            root = parts[0];
            userName = parts[1];
        }
        // Get timestamp now
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        // Save authentication key for the future
        SharedPreferences mPrefs = getSharedPreferences("d1ma3", 0);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("user", userId);
        // Save root userName, if there is one
        if(root != ""){
            editor.putString("rootuser",root);
        }

        // Committed at once through its own editor, so DispatcherRegistration later reads
        // pushEnabled as true.
        mPrefs.edit().putBoolean("pushEnabled", true).commit();
        try {
            // A failure starting push registration is only logged and does not stop sign-in.
            new FCMRegistration().execute();
        } catch (Exception e) {
            Log.e("Signin.enablePush", "ERROR: " + e.getMessage());
        }

        // Save information we got from the server
        editor.putString("userRoles", "");
        editor.putString("authKey", strAuthKey);
        // Stores the sign-in time twice: as a GMT string and as epoch milliseconds.
        editor.putString("authKeyTS", date.toGMTString());
        editor.putLong("authKeyTsMs", calendar.getTimeInMillis());
        editor.commit();
        // Splash opens next, and this activity is not finished here.
        startActivity(new Intent().setClass(this, Splash.class));
    }

    @Override
    public void onBackPressed() {
        // Back opens GuestDashboard instead of the default behaviour of closing the screen.
        startActivity(new Intent().setClass(this, GuestDashboard.class));
    }

    /*
     ***   ASYNCH TASK
     */
    private class DoAuthentication extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... connURLs) {

            BufferedReader reader;
            StringBuilder sb = new StringBuilder();
            String line = "";

            // Each given URL is posted in turn, with all bodies appended to one builder. sendCreds
            // passes a single URL.
            for (String uri : connURLs) {
                HttpClient client = new DefaultHttpClient();
                HttpPost request = new HttpPost(uri);

                // The request is sent as POST but carries a PUT method-override header.
                request.setHeader("X-Http-Method-Override", "PUT");
                request.setHeader("Accept", "application/json");
                request.setHeader("DoesNotHandleFaults", "1");
                SharedPreferences mPrefs = getSharedPreferences("d1ma3", 0);
                // Records this request and clears lastAuthHeader, because sign-in sends no
                // Authorization header.
                mPrefs.edit().putString("lastRequestUri", uri).commit();
                mPrefs.edit().putString("lastAuthHeader", "").commit();

                StringEntity params = null;
                try {
                    params = new StringEntity(jsonCreds.toString(), "UTF-8");
                } catch (UnsupportedCharsetException e) {
                    Log.e("Signin.doAuth", "ERROR: " + e.toString());
                }
                params.setContentEncoding("UTF-8");
                params.setContentType( "application/json" );
                request.setEntity(params);

                try {
                    HttpResponse response = client.execute(request);

                    reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (Exception e) {
                    Log.e("Signin.doAuth", "ERROR: " + e.toString() );
                }
                // Each iteration's client is shut down after its request, whether or not it
                // succeeded.
                client.getConnectionManager().shutdown();
            }

            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            updatePage(result);
            return;
        }
    }


    private class FCMRegistration extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... dummy) {
            try {
                // getInstanceId returns at once, and the token arrives later in the listener, so
                // this method returns "" before registration has happened.
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                registrationId = instanceIdResult.getToken();

                                // Persist the regId
                                SharedPreferences prefs = c.getSharedPreferences("d1ma3", 0);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("registrationKey", registrationId);
                                editor.commit();
                                Log.d("Signin.FCMRegistration", "Received registration from FCM: " + registrationId);
                                // Posts to the messaging endpoint only after the token has been
                                // stored, so DispatcherRegistration can read it from preferences.
                                String url = c.getResources().getString(R.string.API_d1m) + c.getResources().getString(R.string.API_Messaging_URI);
                                new DispatcherRegistration().execute(url);
                            }
                        });
            } catch (Exception ex) {
                Log.e("Signin.FCMRegistration", "ERROR: " + ex.toString());
            }
            return "";
        }
    }


    private class DispatcherRegistration extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... uris) {

            BufferedReader reader;
            StringBuilder sb = new StringBuilder();
            String line = "";

            for (String uri : uris) {
                SharedPreferences mPrefs = getSharedPreferences("d1ma3", 0);
                // If sign-in has not stored a user, this is "" and the header starts with an empty
                // user.
                String strUser = mPrefs.getString("user", "");
                String mDeviceName = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
                String androidVersion = Build.VERSION.RELEASE;
                HttpClient client = new DefaultHttpClient();
                HttpPost request = new HttpPost(uri);

                request.setHeader("Accept", "application/json");
                // build auth header from scratch
                String strAuthKey = mPrefs.getString("authKey", "");
                // build timestamp now
                String strTimestamp = Utils.getUTCdatetimeAsString();

                // The signature covers the exact URI plus the timestamp, hashed with the stored
                // auth key. Newlines are removed from the hash, and the header is sent as
                // "user:hash:timestamp".
                String data = uri + strTimestamp;
                String hash = Utils.generateHash(strAuthKey, data).replace("\n", "");
                String authParam = strUser + ":" + hash + ":" + strTimestamp;
                request.setHeader("Authorization", authParam);
                request.setHeader("Cookie", "");
                boolean pushEnabled = mPrefs.getBoolean("pushEnabled", false);
                StringEntity params = null;
                try {
                    String strRegKey = mPrefs.getString("registrationKey", "");
                    // With push disabled, an empty RegistrationId is sent even when a token is
                    // stored.
                    if (!pushEnabled) {
                        strRegKey = "";
                    }

                    // The body is built by string concatenation; pushEnabled is written as a bare
                    // true or false literal.
                    String json = "{\"DeviceId\":\"" + mDeviceName + "\",";
                    json += "\"DeviceOs\":\"Android " + androidVersion + "\",";
                    json += "\"DeviceOsVendor\":5,"; // Android
                    json += "\"IsPushNotificationActive\": " + pushEnabled + ",";
                    json += "\"LastKnownUserId\":\"" + strUser + "\",";
                    json += "\"SubscriptionOptions\": 4,";
                    json += "\"RegistrationId\":\"" + strRegKey + "\"";
                    json += "}";
                    Log.d("Signin.DispatchReg", json);
                    params = new StringEntity(json, "UTF-8");
                } catch (Exception e) {
                    Log.e("Signin.DispatchReg", "ERROR: " + e.toString());
                }
                params.setContentType( "application/json; charset=UTF-8" );
                request.setEntity(params);

                try {
                    HttpResponse response = client.execute(request);

                    reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (Exception e) {
                    // Errors are only printed. The response body is collected but not used, since
                    // onPostExecute does nothing.
                    e.printStackTrace();
                }
                client.getConnectionManager().shutdown();
            }

            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
