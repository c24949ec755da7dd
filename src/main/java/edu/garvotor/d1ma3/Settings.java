/*
 * Settings screen with three switches: push notifications, hidden menu descriptions and background
 * updating. Each is saved as a boolean in the "d1ma3" preferences and reapplied when the screen
 * opens. Turning push on fetches the Firebase instance token, stores it as registrationKey and
 * then posts the device record to the messaging API. Turning push off posts the same record with
 * push false and an empty registration id. Both paths end in DispatcherRegistration, which reads
 * its values from preferences at send time, so preferences are committed before it starts.
 * Clearing the cache deletes app files and then hands off to Signout.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import edu.garvotor.d1ma3.Helpers.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Settings extends D1Activity {

    private Context context = this;
    static final public String CLASS_NAME = "Settings";
    public String registrationId = "";
    public String senderId = "YOUR_FCM_SENDER_ID";
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // firebase analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getString(R.string.settings_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        setContentView(R.layout.settings);
        setProgressBarIndeterminateVisibility(false);

        // All three flags default to false when never saved.
        SharedPreferences prefs = getSharedPreferences("d1ma3", MODE_PRIVATE);
        boolean pushEnabled = prefs.getBoolean("pushEnabled", false);
        boolean hideMenuDescriptionsEnabled = prefs.getBoolean("hideMenuDescriptionsEnabled", false);
        boolean backgroundUpdatingEnabled = prefs.getBoolean("backgroundUpdatingEnabled", false);

        Switch s;

        s = (Switch) findViewById(R.id.push);
        Switch d = (Switch) findViewById(R.id.hideMenuDescriptions);
        Switch b = (Switch) findViewById(R.id.backgroundUpdating);

        // Switches are only ever set checked here, never unchecked, so the layout's initial state
        // stands for false flags.
        if(pushEnabled) s.setChecked(true);
        if(hideMenuDescriptionsEnabled) d.setChecked(true);
        if(backgroundUpdatingEnabled) b.setChecked(true);
    }
    /**
     * Deletes each entry directly under the app files directory, which includes the release notes
     * cache; File.delete leaves non-empty directories in place. It then starts Signout to drop the
     * login data.
     */
    public void clearCache(View v)
    {
        // get the files directory to delete cached files
        File basePath = new File(this.getFilesDir() + "");
        File listFile[] = basePath.listFiles();

        for (File file : listFile)
            file.delete();

        // once files are deleted clear current login data
        startActivity(new Intent().setClass(Settings.this, Signout.class));
        return;
    }
    public void enablePush(View v) {

        final SharedPreferences prefs = getSharedPreferences("d1ma3", MODE_PRIVATE);

        // The switch's new state picks the path, and each branch commits pushEnabled synchronously
        // before starting a task, since DispatcherRegistration reads that flag from preferences.
        if(((Switch) v).isChecked()){

            // update shared prefs
            prefs.edit().putBoolean("pushEnabled", true).commit();

            // request the registration id from FCM
            Log.d(CLASS_NAME+".enablePush", "Registering with FCM");

            try {
                 (new FCMRegistration()).execute();
            }
            catch (Exception e) {

                Log.e(CLASS_NAME+ ".enablePush", "ERROR: "+ e.toString());
            }
        }
        else {

            // update shared prefs
            prefs.edit().putBoolean("pushEnabled", false).commit();

            // tell D1Dispatcher that system preference has changed
            DispatcherRegistration registration = new DispatcherRegistration();
            // The endpoint is the API base resource followed by the messaging path resource, the
            // same URL FCMRegistration posts to.
            String[] urls = new String[]{ context.getResources().getString(R.string.API_d1m) + context.getResources().getString(R.string.API_Messaging_URI) };

            Log.d(CLASS_NAME + ".enablePush", "Registering with D1M Dispatcher");
            registration.execute(urls);
        }
    }
    /**
     * Sets the background refresh alarm, or cancels it.
     */
    public void enableBackgroundUpdating(View v) {

        SharedPreferences prefs = getSharedPreferences("d1ma3", MODE_PRIVATE);

        if(((Switch) v).isChecked()){

            // update shared prefs
            prefs.edit().putBoolean("backgroundUpdatingEnabled", true).commit();

            // A new receiver instance is created only to call SetAlarm or CancelAlarm with this
            // activity's context, so the saved flag and the alarm change together.
            new AlarmManagerBroadcastReceiver().SetAlarm(context);
        }
        else {

            // update shared prefs
            prefs.edit().putBoolean("backgroundUpdatingEnabled", false).commit();

            new AlarmManagerBroadcastReceiver().CancelAlarm(context);
        }
    }
    /**
     * Swapping the drawer's menu layout replaces its views, so sign-in and sign-out visibility and
     * fonts are reapplied after the swap by the rest of this method.
     */
    public void hideMenuDescriptions(View v){

        SharedPreferences prefs = getSharedPreferences("d1ma3", MODE_PRIVATE);

        if(((Switch) v).isChecked()){

            // update shared prefs
            prefs.edit().putBoolean("hideMenuDescriptionsEnabled", true).commit();

            mDrawer.setMenuView(R.layout.left_menu_no_desc);
        }
        else {

            // update shared prefs
            prefs.edit().putBoolean("hideMenuDescriptionsEnabled", false).commit();

            mDrawer.setMenuView(R.layout.left_menu);

            // user comes from the base activity, and an empty string means a guest; only the
            // described-menu layout has the description rows to switch.
            if(!user.equals("")) {
                ((TextView)findViewById(R.id.SigninDesc)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.SignoutDesc)).setVisibility(View.VISIBLE);
            }
        }

        // a guest keeps Sign In, with the sign-in-only entries greyed
        if(user.equals(""))
            disableAuthFeatures();
        else {
            ((TextView)findViewById(R.id.Signin)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.Signout)).setVisibility(View.VISIBLE);
        }

        // Reapplies typefaces to the freshly inflated menu views.
        addFont();
    }
    @Override
    public void addFont() {

        Typeface appName1F = Typeface.createFromAsset(getAssets(), "fonts/futura_light.otf");
        Typeface appName2F = Typeface.createFromAsset(getAssets(), "fonts/futura_light.otf");
        Typeface demiFont = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/futura_bold.otf");
        // The action bar title view is found by looking up the platform's action_bar_title id at
        // runtime; it can be absent, hence the null check.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        TextView title = (TextView) getWindow().findViewById(titleId);
        if (title != null)
            title.setTypeface(demiFont);

        // Each of these views must be present in the current content, or the setTypeface calls
        // below throw NullPointerException.
        TextView appName1 = (TextView) findViewById(R.id.appName1);
        TextView appName2 = (TextView) findViewById(R.id.appName2);
        TextView lbl1= (TextView) findViewById(R.id.meLabel);
        TextView lbl2 = (TextView) findViewById(R.id.findLabel);
        TextView lbl3 = (TextView) findViewById(R.id.communityLabel);
        TextView lbl4 = (TextView) findViewById(R.id.appLabel);

        appName1.setTypeface(appName1F);
        appName2.setTypeface(appName2F);
        lbl1.setTypeface(boldFont);
        lbl2.setTypeface(boldFont);
        lbl3.setTypeface(boldFont);
        lbl4.setTypeface(boldFont);
    }
    // requests the FCM registration id, then updates D1Dispatcher with it
    private class FCMRegistration extends AsyncTask<String, Void, String>  {

        /**
         * doInBackground only attaches a success listener and returns at once. The token arrives
         * later in onSuccess, which a Tasks listener added without an executor receives on the
         * main thread, and from there DispatcherRegistration is started. Only success is listened
         * for, so a failed token request leads to no registration.
         */
        protected String doInBackground(String... urls) {

            try {

                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {

                        // The token is kept both in this field and in the registrationKey
                        // preference, which DispatcherRegistration reads.
                        registrationId = instanceIdResult.getToken();

                        SharedPreferences prefs = context.getSharedPreferences("d1ma3", MODE_PRIVATE);
                        SharedPreferences.Editor editPrefs = prefs.edit();

                        // update the local registration id
                        editPrefs.putString("registrationKey", registrationId);
                        editPrefs.commit();

                        Log.d("D1Activity.FCMReg", "Received registration from FCM");

                        DispatcherRegistration reg = new DispatcherRegistration();
                        String[] parms = new String[] { context.getResources().getString(R.string.API_d1m) + context.getResources().getString(R.string.API_Messaging_URI) };
                        reg.execute(parms);
                    }
                });

            } catch (Exception e) {

                Log.e("D1Activity.FCMReg", "ERROR: " + e.toString());
            }

            return "";
        }
    }
    // the client registration information is updated with D1Dispatcher
    private class DispatcherRegistration extends AsyncTask<String, Void, String>  {

        /**
         * The accumulated response is not used once the task finishes.
         */
        protected void onPostExecute(String result) {
        }
        /**
         * Posts one JSON device record to each given URL, reading user, pushEnabled, authKey and
         * registrationKey from preferences for every request. It returns all response lines joined
         * together.
         */
        protected String doInBackground(String... urls) {

            StringEntity se=null;
            InputStream is;
            String result = "";

            for(String url: urls) {

                SharedPreferences prefs = getSharedPreferences("d1ma3", MODE_PRIVATE);
                String user = prefs.getString("user", "");
                boolean pushEnabled = prefs.getBoolean("pushEnabled", false);

                // ANDROID_ID is the identifier sent as DeviceId.
                String UUID = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                String osVersion = android.os.Build.VERSION.RELEASE;

                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setHeader("Accept","application/json");

                // create the authentication key with the url
                String authKey = prefs.getString("authKey", "");
                String utcDateTime = Utils.getUTCdatetimeAsString();
                // The request is signed by hashing the URL plus the current UTC timestamp with the
                // stored authKey. The header then carries user, signature and timestamp separated
                // by colons, and newlines are stripped because an HTTP header value cannot span
                // lines.
                String key = Utils.generateHash(authKey, url + utcDateTime);
                key = key.replace("\n", "");

                httppost.setHeader("Authorization", user + ":" + key + ":" + utcDateTime);
                httppost.setHeader("Cookie", "");

                try {

                    String regId = prefs.getString("registrationKey", "");

                    // With push disabled the stored token is withheld and an empty RegistrationId
                    // is sent.
                    if(!pushEnabled)
                        regId ="";

                    // The body is built by concatenation: JSONObject.quote escapes and wraps every
                    // string value, while the numeric and boolean fields are written literally.
                    String json = "{";
                    json += "\"DeviceId\":"+ JSONObject.quote(UUID) + ",";
                    json += "\"DeviceOs\":" + JSONObject.quote("Android " + osVersion) + ",";
                    json += "\"DeviceOsVendor\":5,";
                    json += "\"IsPushNotificationActive\": " + pushEnabled + ",";
                    json += "\"LastKnownUserId\":"+ JSONObject.quote(user) + ",";
                    json += "\"SubscriptionOptions\": 4,";
                    json += "\"RegistrationId\":"+ JSONObject.quote(regId);
                    json +="}";

                    Log.d("D1Activity.DispatchReg", "Sending device registration");
                    se = new StringEntity(json, "UTF-8");
                } catch (Exception e) {

                    Log.e("D1Activity.DispatchReg", "ERROR: " + e.toString());
                    se = null;
                }

                se.setContentType("application/json; charset=UTF-8");
                httppost.setEntity(se);

                try {

                    // make POST request to the given URL
                    HttpResponse httpResponse = httpclient.execute(httppost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    is = httpEntity.getContent();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is));
                    String inputLine;

                    // Lines are appended without newline characters between them.
                    while ((inputLine = in.readLine()) != null)
                        result += inputLine;
                    in.close();

                } catch (Exception e) {

                    e.printStackTrace();
                } finally {

                    // The client is shut down after every URL, whether or not the request failed;
                    // request exceptions are only printed.
                    httpclient.getConnectionManager().shutdown();
                }
            }

            return result;
        }
    }
}
