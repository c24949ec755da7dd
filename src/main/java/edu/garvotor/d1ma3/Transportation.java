/*
 * Shows a static bus-route page from the trip_shot layout, with custom-font headers and an
 * underlined link. Tapping the link opens a fixed web address through an ACTION_VIEW intent.
 * onCreate logs an analytics event and builds the page, and the back button goes to
 * LocalDashboard.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Transportation extends D1Activity {
    public static final String ACTIVITY_NAME = "Bus Routes";
    public static final String CLASS_NAME = "Trans";
    public static final String REQUEST_TYPE = "GET";
    private final String FAILOVER_MSG = "Could not load Bus Routes";
    /**
     * Kept so anonymous listeners can use the activity as a Context.
     */
    private Context context = this;

    // Obtain the FirebaseAnalytics instance.
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs a SELECT_CONTENT event with the screen's string-resource name and content type
        // "image".
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.shuttle_buses_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        updatePage();
    }

    @Override
    public void onBackPressed() {
        try {
            Intent i = new Intent().setClass(Transportation.this, LocalDashboard.class);
            startActivity(i);
        } catch (Exception e) {
            Log.e("Trans.onBackPressed", "ERROR: " + e.getMessage());
        }
    }

    public void updatePage() {
        // Replaces the content with trip_shot and styles its two headers with the futura_dem.otf
        // asset.
        setContentView(R.layout.trip_shot);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
        TextView header = (TextView) findViewById(R.id.header);
        TextView subHeader = (TextView) findViewById(R.id.subheader);
        header.setTypeface(font);
        subHeader.setTypeface(font);

        final TextView moreInfo = (TextView) findViewById(R.id.btnTripShot);
        // OR-ing UNDERLINE_TEXT_FLAG into the existing flags adds the underline without clearing
        // the other paint flags.
        moreInfo.setPaintFlags(moreInfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        moreInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starting the intent is not wrapped in a try, so a device with no app to view the
                // address throws here.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://qrco.de/beGFkB"));
                startActivity(i);
            }

        });
    }
}
