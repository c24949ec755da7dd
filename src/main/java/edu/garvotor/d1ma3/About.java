/*
 * Builds the About screen: it logs a select-content analytics event, inflates the about layout,
 * then rewrites two text views in place, putting the current year into the credits text and the
 * app's version name and code into the version label, both in the bundled Futura font. The layout
 * must be set before the findViewById lookups, because they search the current content view.
 */
package edu.garvotor.d1ma3;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

/**
 * Display the About layout and set the current year and version info.
 */
public class About extends D1Activity {
    /**
     * Log tag taken from the runtime class, so a subclass would log under its own simple name.
     */
    public final String CLASS_NAME = this.getClass().getSimpleName();

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance and log the screen selection
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.about_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        setContentView(R.layout.about);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

        // Get version number and build
        String versionName = "";
        try {
            // Both values come from the installed package's info; for version name 1.2 and code 7
            // the result is "1.2 (7)".
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
            String versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionCode + "";
            versionName = versionName + " (" + versionCode + ")";
        } catch(Exception ex) {
            // If the first lookup throws, versionName stays empty and the label reads just
            // "Version "; if only the second throws, the bare name is kept.
            Log.e(CLASS_NAME, "onCreate: " + ex.toString());
        }

        // Update year in credits
        int year = Calendar.getInstance().get(Calendar.YEAR);
        TextView tv = (TextView) findViewById(R.id.credits);
        String credits = tv.getText().toString();
        // Every literal {YEAR} token is replaced with the four-digit year; credits text without
        // the token is left unchanged.
        credits = credits.replace("{YEAR}", String.valueOf(year));
        tv.setText(credits);
        tv.setTypeface(font);

        // Update version number
        tv = (TextView) findViewById(R.id.version);
        versionName = "Version " + versionName;
        tv.setText(versionName);
        tv.setTypeface(font);

        this.setProgressBarIndeterminateVisibility(false);
    }


}
