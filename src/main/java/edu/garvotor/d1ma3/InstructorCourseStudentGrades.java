/*
 * Shows the gradebook of the student chosen on the contact screen for the current course. onCreate
 * sets up the same action-bar list as the sibling student screens, with Grades preselected.
 * makeApiCall then builds a gradebook URL from the course key and student id saved in the "d1ma3"
 * preferences and starts an AuthGetRequest when a network is connected. updatePage parses a JSON
 * list of gradebook entries into assignment and grade rows in a ListView, and falls back to
 * failover messages on empty or unparsable data.
 */
package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._GradebookEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InstructorCourseStudentGrades extends D1Activity {
	// Info
	public static final String ACTIVITY_NAME = "Student Grades";
	public static final String REQUEST_TYPE  = "AUTH_GET";
	public static final String CLASS_NAME    = "Grades";
	
	private final String FAILOVER_MSG = "Could not load Student Grades";
	private final String NO_DATA_MSG  = "Could not find Student Grades data";
	
	// Context
	private int mNavCount = 0;
	private int mNavInitializedCount = 0;
	private Context context = this;
	private int selectedItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Index 1 is the entry for this screen in faculty_course_student_sections, so the callback
		// opens no activity for it.
		selectedItem = 1;
		
        ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource
        		(this, R.array.faculty_course_student_sections, android.R.layout.simple_spinner_dropdown_item);

        // Navigation
        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        
        // set the callback for traversing the sub-menu items
        ab.setListNavigationCallbacks(list, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int i, long l) {
			    // With mNavCount and mNavInitializedCount both 0, every callback skips the counter
			    // and handles the selection.
			    if (mNavInitializedCount < mNavCount) mNavInitializedCount++;
			    else {
			    	InstructorCourseStudentGrades.this.selectedItem = i;
			    	
			    	SharedPreferences settings = getSharedPreferences("d1ma3", 0);
					SharedPreferences.Editor settingsEditor = settings.edit();
					settingsEditor.putInt("studentCourse_selectedItem", i);
					settingsEditor.commit();
					
			        if (i == 0) {
			        	// nav to Contact
			        	Intent act = new Intent().setClass(context, InstructorCourseStudentContact.class);
			        	InstructorCourseStudentGrades.this.startActivity(act);
			        } else if (i == 2) {
			        	// nav to Track
			        	Intent act = new Intent().setClass(context, InstructorCourseStudentTrack.class);
			        	InstructorCourseStudentGrades.this.startActivity(act);
			        } else if (i == 3) {
			        	// nav to Advising
			        	Intent act = new Intent().setClass(context, InstructorCourseStudentAdvisors.class);
			        	InstructorCourseStudentGrades.this.startActivity(act);
			        }
			    }

			    return true;
			}
        });
        ab.setSelectedNavigationItem(selectedItem);
		
        makeApiCall();
	}
	
	@Override
	public void updatePage(String result) {
		setProgressBarIndeterminateVisibility(false);

		// Any "[]" in the response, most plainly an empty JSON list, counts as no data, and the
		// grades layout is never set.
		if (result.contains("[]")) {
			failover(NO_DATA_MSG);
			return;
		}
		
		setContentView(R.layout.course_grades);
		LinearLayout layout = (LinearLayout) findViewById(R.id.grades);
		ListView list=new ListView(this);

		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// The adapter holds a reference to data, which is filled below before setAdapter; the keys
		// assignment and grade map by position to the row's assignment and grade views.
		SimpleAdapter adapter = new SimpleAdapter(
				this,
				data, 
				R.layout.course_grades_row,
				new String[] {"assignment", "grade"},
				new int[]{
						R.id.assignment,
						R.id.grade
				}
		);
		try {
			Type gradebookEntryListType = new TypeToken<List<_GradebookEntry>>(){}.getType();
			Gson gson = new Gson();
			// Parses the whole response as a list of _GradebookEntry; malformed JSON, a null
			// ScaleType, or a null Max on an S or P entry throws into the catch and shows
			// FAILOVER_MSG.
			List<_GradebookEntry> entries = gson.fromJson(result, gradebookEntryListType);
			
			for (_GradebookEntry c : entries) {
				HashMap<String,String> props = new HashMap<String,String>();
				props.put("assignment", Utils.stripChars(c.Label));
				
				String grade = c.Value;
				// Only scale types containing S or P get decorated; others show Value unchanged.
				// For P with Value 85 and Max 100, the string goes 85%, then 85% of 100, then 85%
				// of 100%. For S with 7 and 10 it is 7 of 10. A Max containing N/A stops after the
				// first step, giving 85%.
				if (c.ScaleType.contains("S") || c.ScaleType.contains("P")) {
					if (c.ScaleType.contains("P")) grade = grade + "%";
					if (c.Max.indexOf("N/A") == -1) {
						grade = grade + " of " + c.Max;

						if (c.ScaleType.contains("P")) grade = grade + "%";
					}
				}
				
				props.put("grade", grade);
				data.add(props);
			}
			list.setAdapter(adapter);
			
	        // The ListView is built in code and added to the grades container from course_grades.
	        layout.addView(list);
		} catch (Exception e) {
			Log.e("Grades.updatePage", "ERROR: " + e.toString());
			failover(FAILOVER_MSG);
		}
	}

	protected void makeApiCall() {
		ConnectivityManager connMgr = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo may return null when there is no network, which takes the failover
		// branch.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// make API call if device is connected to Web/WiFi
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {        	
			// Fire off background request to update data
			SharedPreferences settings = getSharedPreferences("d1ma3", 0);
			String crnTerm = settings.getString("instructorCourse_CrnTerm", "");
			// instructorCourse_StudentId is written by InstructorCourseStudentContact when it
			// renders a student; missing keys fall back to empty strings.
			String userId = settings.getString("instructorCourse_StudentId", "");
			
			// The base API string plus the gradebooks path has its {CRNTERMS} and {USERID}
			// placeholders replaced before the request starts.
			new AuthGetRequest().execute((getResources().getString(R.string.API_d1m)
					+ getResources().getString(R.string.API_TeachCourseGradebooks_URI))
					.replace("{CRNTERMS}", crnTerm).replace("{USERID}", userId));

	        // The spinner is turned on after the request starts and turned off at the top of
	        // updatePage.
	        setProgressBarIndeterminateVisibility(true);
		} else {
			setProgressBarIndeterminateVisibility(false);   
			failover(getResources().getString(R.string.failover_network));
		}
	}
	
	@Override
	public void onBackPressed() {
       	// As on the contact screen, back starts InstructorCourse without calling super.
       	try {
			Intent student = new Intent().setClass(this, InstructorCourse.class);
			startActivity(student);
       	} catch (Exception e) {
			Log.e("Grades.onBackPressed", "ERROR: " + e.toString());
       	}
	}
}
