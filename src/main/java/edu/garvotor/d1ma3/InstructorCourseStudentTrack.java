/*
 * Shows one student's tracking statistics for an instructor's course: session and post counts,
 * submission counts, and first and last access and post dates. onCreate sets up action-bar list
 * navigation to the other student sections, then calls makeApiCall. makeApiCall fills the request
 * URL with the course and student saved in shared preferences plus a date range, and starts an
 * AuthGetRequest. updatePage takes a response string, parses it with Gson and fills the tracking
 * layout. Picking another range in the spinner stores it in selectedRange and repeats the request.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._CourseTrackingStatistics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InstructorCourseStudentTrack extends D1Activity {
	
	public static final String REQUEST_TYPE = "AUTH_GET";
	public static final String ACTIVITY_NAME = "Student Track";
	public static final String CLASS_NAME = "Track";

	private final String FAILOVER_MSG = "Could not load Student Track";
	private final String NO_DATA_MSG = "Could not find Student Track data";
	
	private Context context = this;
	private int selectedItem;
	/**
	 * mNavCount and mNavInitializedCount both start at 0 and are never changed here, so the test 0
	 * < 0 fails and every navigation callback takes the else branch.
	 */
	private int mNavCount = 0;
	private int mNavInitializedCount = 0;
	/**
	 * Index into the range spinner: 0 means the last week, and any other value means the ten-week
	 * term range built in makeApiCall.
	 */
	private int selectedRange = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Index of this section in faculty_course_student_sections. Positions 0, 1 and 3 open
		// other activities, while 2 has no branch, so selecting it again only stores the index.
		selectedItem = 2;

		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(this, R.array.faculty_course_student_sections, android.R.layout.simple_spinner_dropdown_item);

		// Use action bar for highlighting sections
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		actionBar.setListNavigationCallbacks(list, new ActionBar.OnNavigationListener() {
				
			// Detect section select
			public boolean onNavigationItemSelected(int position, long id) {
				
				if (mNavInitializedCount < mNavCount) {
					
					// Bypass the the first time
					mNavInitializedCount++;
				} 
				else {
					
					selectedItem = position;
					
					// Store the currently selected section index
					SharedPreferences settings = getSharedPreferences("d1ma3", 0);
					SharedPreferences.Editor editor = settings.edit();
					// Stored under the same preference key that the course list screen writes, so
					// the chosen section index is shared across these screens.
					editor.putInt("studentCourse_selectedItem", position);
					editor.commit();
					
					// Detect selected section (remote start activities)
					if (position == 0) {
						Intent i = new Intent().setClass(context, InstructorCourseStudentContact.class);
						startActivity(i);					
					}
					else if (position == 1) {
						Intent i = new Intent().setClass(context, InstructorCourseStudentGrades.class);
						startActivity(i);					
					}
					else if (position == 3) {
						Intent i = new Intent().setClass(context, InstructorCourseStudentAdvisors.class);
						startActivity(i);					
					}
				}
				
				// Returning true reports the navigation event as handled, including for position
				// 2, which starts nothing.
				return true;
			}
		});

		// Set currently selected section label in action bar
		actionBar.setSelectedNavigationItem(selectedItem);

		// Begin the loading process
		makeApiCall();
	}

	@Override
	public void updatePage(String response) {

		// Remove loading symbols
		setProgressBarIndeterminateVisibility(Boolean.FALSE);

		// Any response containing "[]" anywhere, such as an empty JSON array, goes straight to the
		// no-data message without being parsed.
		if (response.contains("[]")) {

			failover(NO_DATA_MSG);
		
		} else {
		
			try {
				
				// Deserialize response
				java.lang.reflect.Type responseType = new TypeToken<_CourseTrackingStatistics>() {}.getType();
				Gson gson = new Gson();
				_CourseTrackingStatistics result = gson.fromJson(response, responseType);
				
				// The tracking layout is inflated only after Gson succeeds, so a parse failure
				// leaves the current view and falls to the catch block.
				setContentView(R.layout.instructor_course_student_tracking);
				
				// Create an adapter for the range options
				List<String> list = new ArrayList<String>();
				list.add("Tracking data for the last week");
				list.add("Tracking data for the entire term");
				
				// Set spinner
				Spinner spinner = (Spinner) findViewById(R.id.rangeSpinner);
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(dataAdapter);
				
				// The listener is attached before setSelection(selectedRange). Because it ignores
				// an index equal to selectedRange, rebuilding the layout after each response does
				// not start another request.
				spinner.setOnItemSelectedListener(mMessageSelectedHandler);
				spinner.setSelection(selectedRange);
				
				// Reference class lables
				TextView FirstLoginTv = (TextView) findViewById(R.id.firstAccess);
				TextView LastLoginTv = (TextView) findViewById(R.id.lastAccess);
				TextView SessionsTv = (TextView) findViewById(R.id.sessionCount);
				TextView PostsTv= (TextView) findViewById(R.id.postsMade);
				TextView FirstPostTv= (TextView) findViewById(R.id.firstPost);
				TextView LastPostTv= (TextView) findViewById(R.id.lastPost);
				TextView SurveysTv= (TextView) findViewById(R.id.surveysSubmitted);
				TextView AssignmentsTv= (TextView) findViewById(R.id.assignmentsSubmitted);
				TextView TestsTv= (TextView) findViewById(R.id.testsSubmitted);

				// Reference class results
				Integer Sessions = result.Session.SessionCount;
				Integer Posts = result.Discussion.PostCount;
				Integer Surveys = result.CourseContent.SurveyCount;
				Integer Assignments = result.CourseContent.AssignmentCount;
				Integer Tests = result.CourseContent.TestCount;
				
				// Format date result
				String FirstLogin = Utils.formatShortDate(result.Session.FirstAccess);
				String LastLogin = Utils.formatShortDate(result.Session.LastAccess);
				String FirstPost = Utils.formatShortDate(result.Discussion.FirstPost);
				String LastPost = Utils.formatShortDate(result.Discussion.LastPost);
				
				// A formatted access date containing this text is shown as "--". The post dates
				// below get no such replacement.
				if (FirstLogin.contains("Monday, January 3, 1")) {
					FirstLogin = "--";
				}
				
				if (LastLogin.contains("Monday, January 3, 1")) {
					LastLogin = "--";
				}
								
				// Set the string values
				FirstLoginTv.setText(FirstLogin);
				LastLoginTv.setText(LastLogin);
				SessionsTv.setText(Sessions.toString());
				PostsTv.setText(Posts.toString());
				FirstPostTv.setText(FirstPost.toString());
				LastPostTv.setText(LastPost.toString());
				SurveysTv.setText(Surveys.toString());
				AssignmentsTv.setText(Assignments.toString());
				TestsTv.setText(Tests.toString());

			} catch (Exception ex) {
				
				Log.e(CLASS_NAME + ".updatePage", "ERROR: " + ex.toString());	
				failover(FAILOVER_MSG);
			}
		}
	}

	// Menu change handler
	private AdapterView.OnItemSelectedListener mMessageSelectedHandler = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
			
			// Prevent starting over the same range
			if (index != selectedRange) {
				
				// Set new value
				selectedRange = index;

				// Fetch results
				makeApiCall();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// Launch web service request
	@SuppressWarnings("deprecation")
	protected void makeApiCall() {
		
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// Only a CONNECTED active network sends the request. No network, or any other state, shows
		// the network failover message instead.
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			
			// Get shared preferences
			SharedPreferences settings = getSharedPreferences("d1ma3", 0);

			// Get selected course
			String selectedCourse = settings.getString("instructorCourse_CrnTerm", "");
			// Both values default to an empty string, so a missing preference replaces its
			// placeholder with nothing.
			String userId = settings.getString("instructorCourse_StudentId", "");
						
			// Get parsed url
			String url = getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_TeachStudentTrack_URI);
			url = url.replace("{CRNTERMS}", selectedCourse);
			url = url.replace("{USERID}", userId);
			
			// Configure default range (end is today)
		    Calendar c = Calendar.getInstance();
		    
		    // Date.getMonth is zero-based, hence the + 1. For example, March 5 gives endStamp
		    // "3/5". No year is included in the stamp.
		    Integer endMonth = c.getTime().getMonth() + 1;
		    Integer endDate = c.getTime().getDate();
		    			
			String endStamp = endMonth.toString() + "/" + endDate.toString();
			
			// Configure default range (one week ago)
		    Calendar start = Calendar.getInstance();	    
		    // Moves the date back seven days. For example, March 5 in a non-leap year becomes
		    // February 26, giving "2/26".
		    start.add(Calendar.WEEK_OF_YEAR, -1);
		    
		    Integer beginMonth = start.getTime().getMonth() + 1;
		    Integer beginDate = start.getTime().getDate();
		    	
		    String beginStamp = beginMonth.toString() + "/" + beginDate.toString();
		    
			// Default week range (10 wks)
			Calendar term = Calendar.getInstance();
			// Ten weeks back is 70 days. For example, March 5 gives December 25 of the previous
			// year, which is "12/25".
			term.add(Calendar.WEEK_OF_YEAR, -10);
			
		    Integer termMonth = term.getTime().getMonth() + 1;
		    Integer termDate = term.getTime().getDate();
		    			
			String termStamp = termMonth.toString() + "/" + termDate.toString();

			// Update parameters
			if (selectedRange == 0) {
			
				url = url.replace("{START}", beginStamp);	
			}
			else {

				url = url.replace("{START}", termStamp);					
			}
			
			// Update parameter
			url = url.replace("{END}", endStamp);
			
			// The request runs asynchronously, so the progress indicator is turned on after it
			// starts, and updatePage turns it off.
			new AuthGetRequest().execute(url);
			
			// Add loading spinner
			setProgressBarIndeterminateVisibility(Boolean.TRUE);

		} else {	

			// Remove loading symbols
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
			
			// The message comes from a string resource rather than this class's own constants.
			failover(getResources().getString(R.string.failover_network));
		}
	}

	@Override
	public void onBackPressed() {
		try {
			
			// Back always opens InstructorCourse instead of calling the default back handling. A
			// failure to start it is only logged.
			Intent i = new Intent().setClass(this, InstructorCourse.class);
			startActivity(i);
		
		} catch (Exception ex) {
			
			Log.e(CLASS_NAME + ".onBackPressed", "ERROR: " + ex.toString());
		}
	}

}
