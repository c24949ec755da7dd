/*
 * Static help page for setting up email, with two underlined text links that both use the
 * setupGuide URL. One shares the URL through a send chooser, the other opens it with ACTION_VIEW,
 * and each shows a toast if no app can handle it. Before drawing, onCreate logs an analytics event
 * with this screen's title.
 */
package edu.garvotor.d1ma3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

/******************************************************************************
 * Email Activity
 * ---------------------------
 * This is the child task activity that displays a static
 * page explaining setting up the email cient on an
 * Android device.
 *****************************************************************************/
public class Email extends D1Activity
{

	// -- CONSTS & VARS --
	// ====================
	public static final String CLASS_NAME = "Email";           // Class identifier
    public static final String ACTIVITY_NAME = "Email Instructions";
	private Context context = this;
	/**
	 * The one URL used by the share link, the view link and the displayed text.
	 */
	private String setupGuide = "http://setup-guide.example/aMail";
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
	 * Initialize the activity
	 * @param savedInstanceState - passed in by Android OS
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Logs one select-content event for each time this screen is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.email_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        setContentView(R.layout.email);

		Typeface futura = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
		TextView header1 = (TextView) this.findViewById(R.id.header1);
		TextView header2 = (TextView) this.findViewById(R.id.header2);
		header1.setTypeface(futura);
		header2.setTypeface(futura);

		TextView buttonEmail = (TextView) this.findViewById(R.id.btnEmail);
		// Underlined so the TextView reads as a link.
		buttonEmail.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		// Set button onclick listener for email send option
	    buttonEmail.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	            // Plain text intent whose subject is the guide title and whose body is the guide
	            // URL.
	            Intent sendIntent = new Intent(Intent.ACTION_SEND);
	            sendIntent.setType("text/plain");
	            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "NORTHFIELD EMAIL SETUP GUIDE FOR ANDROID");
	            sendIntent.putExtra(Intent.EXTRA_TEXT, setupGuide.toString());
	            try
	            {
	                // The chooser lets the user pick a mail or sharing app;
	                // ActivityNotFoundException is turned into a toast.
	                startActivity(Intent.createChooser(sendIntent, "Send mail..."));
	            }
	            catch (ActivityNotFoundException ex)
	            {
	            	Log.e(CLASS_NAME + ".onCreate", "ERROR: " + ex.toString());
	                Toast.makeText(Email.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	            }
	        }
	    });

	    TextView buttonViewPDF = (TextView) this.findViewById(R.id.btnViewPDF);
	    buttonViewPDF.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

	    // Add onclick listener for PDF open in browser option
	    buttonViewPDF.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	            try
	            {
	            	// ACTION_VIEW opens the guide URL in whichever app handles it, usually a
	            	// browser.
	            	Uri uri = Uri.parse(setupGuide.toString());
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            	startActivity(intent);
	            }
	            catch(ActivityNotFoundException ex)
	            {
	            	Log.e(CLASS_NAME + ".onCreate", "ERROR: " + ex.toString());
	            	Toast.makeText(Email.this, "Not able to open email setup guide", Toast.LENGTH_SHORT).show();
	            }
	        }
	    });

	    // Display the shortened version of the content 
	    TextView shortURL = (TextView) this.findViewById(R.id.shortURL);
	    shortURL.setText(setupGuide);

	    // Nothing is loaded on this page, so the title-bar spinner is hidden.
	    setProgressBarIndeterminateVisibility(false);
	}
}
