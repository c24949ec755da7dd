/*
 * Shows a contact page whose phone number and email address are linked only where the device
 * supports it. onCreate also resets the "ww_sessions_active_track" preference to "ALL SESSIONS ".
 * Both back and destruction launch WWSplash on the "WWSessions" route with forceReload set, so the
 * sessions list is shown again after leaving this page.
 */
package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class WWMessage extends Activity {
    // CONST
    private static final int INITIAL_REQUEST    = 1337;
    private static final int CONTACT_REQUEST    = 1338;
    public static final String CLASS_NAME       = "WWMessage";
    public static final String ACTIVITY_NAME    = "WW Message";
    /**
     * The trailing space is part of the stored value written to preferences.
     */
    private final static String defaultTrack    = "ALL SESSIONS ";

    private Context context = this;

    private static final String[] CONTACT_PERMS = {android.Manifest.permission.WRITE_CONTACTS};

    /**
     * Checks WRITE_CONTACTS through hasPermission.
     */
    private boolean canAccessContacts() {
        return(hasPermission(android.Manifest.permission.WRITE_CONTACTS));
    }

    private boolean hasPermission(String perm) {
        // Compares the ContextCompat result with PERMISSION_GRANTED, so any other result counts as
        // not granted.
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, perm));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, or the title bar cannot be removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ww_message);

        try {
            Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
            TextView phone = (TextView)findViewById(R.id.phone);
            TextView phoneLabel = (TextView)findViewById(R.id.phoneLabel);  // set up label fonts
            TextView email = (TextView)findViewById(R.id.email);
            TextView emailLabel = (TextView)findViewById(R.id.emailLabel);  // add label fonts
            phoneLabel.setTypeface(customFont);
            emailLabel.setTypeface(customFont);

            // Check the phone platform; only link the phone number on devices with telephony
            String deviceName = android.os.Build.MODEL;
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            int phoneType = telephonyManager.getPhoneType();

            // Linkify turns numbers in the phone view into tappable links only when the device has
            // a telephony type.
            if(phoneType != TelephonyManager.PHONE_TYPE_NONE){
                Linkify.addLinks(phone, Linkify.PHONE_NUMBERS);
            }

            // Kindle devices do not get a linked e-mail address
            if(!deviceName.contains("Kindle") && !deviceName.contains("KFOTE")){
                Linkify.addLinks(email, Linkify.EMAIL_ADDRESSES);
            }

            // Reset active track
            SharedPreferences prefs = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // commit writes synchronously, so the reset value is stored before sessions are
            // reloaded.
            editor.putString("ww_sessions_active_track", defaultTrack);
            editor.commit();
        } catch (Exception ex) {
            Log.e(CLASS_NAME + ".onCreate", "ERROR: " + ex.toString());
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so back does not finish this activity by itself; it
        // only starts WWSplash.
        try {
            Intent sessionsIntent = new Intent().setClass(context, WWSplash.class);
            sessionsIntent.putExtra("route", "WWSessions");
            sessionsIntent.putExtra("forceReload", true);
            startActivity(sessionsIntent);
        } catch (Exception ex) {
            Log.e(CLASS_NAME + ".onBackPressed", "ERROR: " + ex.toString());
        }
    }
    @Override
    public void onDestroy() {
        try {
            // This also launches WWSplash, so finishing this activity by any path opens the
            // sessions route again; a rotation's recreation does not.
            Intent sessionsIntent = new Intent().setClass(context, WWSplash.class);
            sessionsIntent.putExtra("route", "WWSessions");
            sessionsIntent.putExtra("forceReload", true);
            // isChangingConfigurations is true during a rotation's teardown, which is how the
            // relaunch is skipped in that case.
            if (!isChangingConfigurations()) {
                startActivity(sessionsIntent);
            }
        } catch (Exception ex) {
            Log.e(CLASS_NAME + ".onDestroy", "ERROR: " + ex.toString());
        }

        // super.onDestroy runs last, after the relaunch attempt, whether or not that attempt
        // threw.
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
