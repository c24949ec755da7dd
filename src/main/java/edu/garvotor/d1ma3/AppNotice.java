/*
 * Shows a fixed app-update notice with a link to the app's store listing. Tapping the link builds
 * the listing URL from a base string resource plus the package name, launches a view intent for it
 * and closes this screen. If no app can open the URL, a toast names it instead and the notice
 * stays open.
 */
package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class AppNotice extends Activity {

    public static final String CLASS_NAME = "AppNotice";

    /**
     * Set before the launch so the failure toast can show the URL that was tried.
     */
    String _uri;

    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_notice);

        getIntent().getExtras();

        TextView msg = (TextView) findViewById(R.id.description);
        TextView link = (TextView) findViewById(R.id.link);
        TextView header = (TextView) findViewById(R.id.type);

        link.setText("Get the latest version of DrexelOne Mobile at Google Play");
        link.setOnClickListener(clickedHandler);
        link.setTextColor(Color.parseColor("#2d96cc"));

        header.setText("APP UPDATE AVAILABLE");
    }

    private android.view.View.OnClickListener clickedHandler = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String url = context.getResources().getString(R.string.Gogole_Play_Listing_Base_URI);
                url += "edu.garvotor.d1ma3";
                _uri = url;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                // Finishing only after a successful startActivity keeps the notice on screen when
                // the launch throws.
                finish();
            } catch (ActivityNotFoundException e) {
                Log.e(CLASS_NAME + ".click", "ERROR: " + e.toString());
                Toast.makeText(context, "Not able to open " + _uri, Toast.LENGTH_LONG).show();
            }
        }
    };

}
