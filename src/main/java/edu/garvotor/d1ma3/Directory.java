/*
 * Directory search screen: the user types terms, ticks any of employees, faculty or students, and
 * sendTerms fills those into a URI template from string resources and passes it to makeApiCall,
 * which checks connectivity and starts an AuthGetRequest. updatePage receives the response JSON,
 * fills a new ListView in the results layout with one row per entry, saves the raw JSON in the
 * "d1m" preferences under "searchResult", and re-enables the submit button. Tapping a row opens
 * DirectoryResult with that row's position. The progress spinner is shown when a request starts
 * and hidden in updatePage or on a network failure.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Directory extends D1Activity {
    public static final String CLASS_NAME = "Directory";
    public static final String REQUEST_TYPE = "GET";
    private final String FAILOVER_MSG = "Could not load Directory";
    /**
     * Ends with two newlines so that when prepended to the tips text, the tips start on a separate
     * paragraph.
     */
    private final String NO_DATA_MSG = "Your search found no results.\n\n";

	private FirebaseAnalytics mFirebaseAnalytics;

    // Context reference available throughout the class
    private Context context = this;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		//set parameters
		Bundle mBundle = new Bundle();
		 // Records one SELECT_CONTENT analytics event each time the screen is created.
		 mBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.directory_en));
		 mBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
		//log event to Firebase Analytics
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, mBundle);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int dens = metrics.densityDpi;
        // For example, a 240 dpi screen gets the narrow layout and a 480 dpi screen gets the
        // regular one.
        if (dens < DisplayMetrics.DENSITY_XHIGH) {                   // 320 DPI            
            setContentView(R.layout.directory_narrow);
        } else {
            setContentView(R.layout.directory);
        }

        // Custom font on Typeface
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

        CheckBox employees = (CheckBox) findViewById(R.id.employeesCheckbox);
        CheckBox faculty   = (CheckBox) findViewById(R.id.facultyCheckbox);
        CheckBox students  = (CheckBox) findViewById(R.id.studentsCheckbox);

        employees.setTypeface(tf);
        faculty.setTypeface(tf);
        students.setTypeface(tf);

        EditText terms = (EditText) findViewById(R.id.terms);

        // The keyboard's Done action submits the search; sendTerms receives the text field here,
        // so its setClickable(false) applies to that field.
        terms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendTerms(v);
                	return true;
                } else {
                  	return false;
                }
            }
        });

        /* Remove bar */
        setProgressBarIndeterminateVisibility(Boolean.FALSE);

    }

    /* Build and assign listA adapter */
    @Override
    public void updatePage(String responseJson) {
        EditText terms = (EditText) findViewById(R.id.terms);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before showing results or errors.
        imm.hideSoftInputFromWindow(terms.getWindowToken(), 0);   		
        
        try {
            // NOTE: the first object is nested in Resultsets array.
            JSONObject json    = new JSONObject(responseJson);
            // Any missing key along this path throws, skipping to the outer catch, which shows the
            // failure toast.
            JSONArray resultsA = json.getJSONArray("Resultsets").getJSONObject(0).getJSONArray("Entries");
            TextView tips            = (TextView) findViewById(R.id.tips);
            LinearLayout lh  = (LinearLayout) findViewById(R.id.results);

            Button btnSearchSubmit = (Button) findViewById(R.id.BtnSearchSubmit);
            // Re-enables the button that sendTerms disabled. The catch below also re-enables it
            // if parsing fails.
            btnSearchSubmit.setClickable(true);
           
            // A new ListView is built for each response and swapped in below, replacing any
            // previous result list.
            ListView lv = new ListView(this);
            // build ArrayList and load with Map items
            ArrayList<Map<String,String>> listA = new ArrayList<Map<String,String>>();                        
            // Only name, majorJob and dept are bound to row views; the phone and match values put
            // into each map are stored but not shown by this adapter.
            SimpleAdapter arrAdapter = new SimpleAdapter(this, listA,
                                                            R.layout.directory_row,
                                                            new String[] {"name", "majorJob", "dept"},
                                                            new int[] {R.id.name, R.id.majorJob, R.id.dept});
            if (resultsA.length() == 0) {
                // The prefix check keeps repeated empty searches from stacking the message; for
                // example a second empty search finds the text already starting with NO_DATA_MSG
                // and leaves it alone.
                if (!tips.getText().toString().startsWith(NO_DATA_MSG)) {
                    tips.setText(NO_DATA_MSG + tips.getText());
                }
                lh.setVisibility(View.GONE);
                tips.setVisibility(View.VISIBLE);
                            
            } else {
                tips.setVisibility(View.GONE);
                lh.setVisibility(View.VISIBLE);

                /* Iterate for data rows */
                for (int i = 0; i < resultsA.length(); i++) {
                    // A JSONException here skips just this entry, so the list can end up shorter
                    // than Entries.
                    try {
                        JSONObject jo1          = resultsA.getJSONObject(i);
                            JSONObject entry    = jo1.getJSONObject("PhonebookEntry");                            
                            
                            Map<String, String> m = new HashMap<String, String>();

                            /* Set names */
                            String name = entry.getString("vcNameLast")  + ", " 
                                        + entry.getString("vcNameFirst") + " ";
                            // Middle name and suffix are appended only when non-empty; with last
                            // "L", first "F", middle "M" and suffix "S" the result is "L, F M  S",
                            // with two spaces before the suffix.
                            String mName = entry.getString("vcNameMiddle");
                            if (mName.length() > 0) {
                                name = name + mName + " ";
                            }
                            String sName = entry.getString("vcNameSuffix");
                            
                            if (sName.length() > 0) {
                                name = name + " " + entry.getString("vcNameSuffix");
                            }                            
                            
                            String majorJob = entry.getString("vcMajorJob");
                            String dept     = entry.getString("vcCollegeDepartment");
                            String phone    = entry.getString("vcCampusPhone1");
                            
                            m.put("phone", phone);
                            
                            // A non-numeric dPoints throws NumberFormatException, which the inner
                            // catch does not take, so it reaches the outer catch and ends the
                            // whole page build.
                            double number = Double.parseDouble(entry.getString("dPoints"));
                            String stars = "";
                            // Match rating in steps of 20: exactly 100 gives five stars, 85 gives
                            // four, 20 gives one, and anything below 20 gives none; a value above
                            // 100 that is not exactly 100 falls into the four-star branch.
                            if (number == 100) {
                                stars = "*****";
                            } else if (number >= 80) {
                                stars = "****";
                            } else if (number >= 60) {
                                stars = "***";
                            } else if (number >= 40) {
                                stars = "**";
                            } else if (number >= 20) {
                                stars = "*";
                            }
                            
                            m.put("match", stars);
                            m.put("name", name);
                            m.put("majorJob", majorJob);
                            m.put("dept", dept);

                            /* Add each JSON row to list */
                            listA.add(m);                 
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                // Removes row dividers and sets the row-tap handler before the adapter is
                // attached.
                lv.setDividerHeight(0);
                lv.setDivider(null);
                lv.setOnItemClickListener(clickHandler);
                lv.setAdapter(arrAdapter);

                lh.removeAllViews();
                lh.addView(lv);
                
                // store json response in SharedPrefs
                SharedPreferences settings = getSharedPreferences("d1m", MODE_PRIVATE);
                // The raw response is saved only when there was at least one entry; an empty
                // search leaves the previously saved result unchanged.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("searchResult", responseJson);
                editor.commit();
            }
            
        } catch(Exception e) {
            Log.e("Directory.updatePage", "ERROR: " + e.toString());
            ((Button) findViewById(R.id.BtnSearchSubmit)).setClickable(true);
            // Failure path: besides the toast, the submit button is re-enabled so another search
            // can be made.
            Toast.makeText(this, FAILOVER_MSG, Toast.LENGTH_SHORT).show();
        }
                
        /* Remove bar */
        setProgressBarIndeterminateVisibility(Boolean.FALSE);

    }
    
    /* *********************************************************************** */
    
    public void sendTerms(final View value) {
        EditText editText = (EditText) findViewById(R.id.terms);
        
        CheckBox employeesCB = (CheckBox) findViewById(R.id.employeesCheckbox);
        CheckBox facultyCB   = (CheckBox) findViewById(R.id.facultyCheckbox);
        CheckBox studentsCB  = (CheckBox) findViewById(R.id.studentsCheckbox);
        
        // no search keyword O-OR- no group selected
        if (editText.getText().length() == 0  ||  (!employeesCB.isChecked() && !studentsCB.isChecked() && !facultyCB.isChecked())) {
        	// Nothing is sent and nothing is disabled when the field is empty or no group is
        	// ticked.
        	return;
        }

        // Blocks repeat taps until updatePage or its failure path re-enables the submit button.
        value.setClickable(false);
        
        // Strips trailing whitespace, then turns each remaining space into '+'. For example, "ab
        // cd " becomes "ab++cd". Other reserved characters are percent-encoded.
        String terms = Uri.encode(editText.getText().toString().replaceAll("\\s*$", ""), " ").replaceAll(" ", "+");
        // Each flag becomes "true" or "false" through toString when placed in the URI.
        Boolean employees = employeesCB.isChecked();
        Boolean faculty   = facultyCB.isChecked();
        Boolean students  = studentsCB.isChecked();
        
        String D1M_DIRECTORY = getResources().getString(R.string.API_Directory_URI);
        // Full URI is the base resource followed by the directory path resource, which holds the
        // {term}, {staff}, {faculty} and {student} placeholders.
        String uri = getResources().getString(R.string.API_duapp4_DDA) + D1M_DIRECTORY;
        // The resource stores '&' as "&amp;". It is decoded here before the placeholders are
        // filled.
        uri = uri.replace("&amp;", "&");
        // Fills the already-encoded search terms; each placeholder is replaced wherever it occurs.
        uri = uri.replace("{term}", terms);
        uri = uri.replace("{staff}", employees.toString());
        uri = uri.replace("{faculty}", faculty.toString());
        uri = uri.replace("{student}", students.toString());
        // The request runs only if makeApiCall finds an active connected network.
        makeApiCall(uri);
    }

    /* *********************************************************************** */
    
    @Override
    public void onBackPressed() {
        // Back always opens LocalDashboard; super is not called, so this method does not finish
        // the activity itself.
        try {
            startActivity(new Intent().setClass(Directory.this, LocalDashboard.class));
        } catch (Exception e) {
            Log.e("Directory.onBackPressed", "ERROR: " + e.toString());
        }        
    }
    
    protected void makeApiCall(final String uri) {
        // With no active network, or one not in the CONNECTED state, the spinner is hidden and
        // failover shows the network message instead of sending a request.
        NetworkInfo networkInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !( networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
            setProgressBarIndeterminateVisibility(Boolean.FALSE);
            failover(getResources().getString(R.string.failover_network));
            return;
        }

        // The spinner is shown only once the request has been started.
        new AuthGetRequest().execute(uri);
        setProgressBarIndeterminateVisibility(Boolean.TRUE);
    }
    
    /* *********************************************************************** */
    private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {                
            try {
                // The tapped row view is made unclickable before DirectoryResult starts, so
                // further taps on that view are ignored; context is used because this inside the
                // listener refers to the listener itself.
                view.setClickable(false);
                Intent intent = new Intent().setClass(context, DirectoryResult.class);
                intent.putExtra("position", position);
                startActivity(intent);
            } catch (Exception e) {
                Log.e("Directory.clickHandler", "ERROR: " + e.toString());
            }
        }
    };

}
