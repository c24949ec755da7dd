package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._InstrCourse;
import edu.garvotor.d1ma3.Models._InstrCourses;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Instructor's course list, grouped by term, served from a per-user disk cache and refreshed from
 * the web service when the cache has expired.
 */
public class InstructorCourses extends D1Activity {

	public static final String REQUEST_TYPE = "AUTH_GET";
	public static final String REQUEST_STRING = "RequestUri";

	public static final String RESPONSE_STRING = "RequestResponse";
	public static final String RESPONSE_MESSAGE = "RequestResponseMessage";
	public static final String RESPONSE_ETAG = "RequestResponseEtag";

	public static final String ACTIVITY_NAME = "Instructor Courses";
	public static final String CLASS_NAME = "InstrCourses";

	private final String FAILOVER_MSG = "Could not load Instructor Courses";
	private final String NO_DATA_MSG = "Could not find Instructor Courses data";

	private Context context = this;
	private int selectedItem;
	private int mNavCount = 0;
	private int mNavInitializedCount = 0;
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Log a firebase analytics event
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.instructor_courses_en));
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
				
		// Index of this screen in faculty_student_sections; only 0 to 2 launch activities, so the
		// initial selection stays here.
		selectedItem = 3;

		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(this, R.array.faculty_student_sections, android.R.layout.simple_spinner_dropdown_item);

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
				} else {

					selectedItem = position;

					// Store the currently selected section index
					SharedPreferences settings = getSharedPreferences("d1ma3", 0);
					SharedPreferences.Editor editor = settings.edit();
					// Uses the same key the student screens write, so all of them share one saved
					// section index.
					editor.putInt("studentCourse_selectedItem", position);
					editor.commit();

					// Detect selected section (remote start activities)
					if (position == 0) {
						Intent i = new Intent().setClass(context, StudentCourses.class);
						startActivity(i);
					} else if (position == 1) {
						Intent i = new Intent().setClass(context, StudentSchedule.class);
						startActivity(i);
					} else if (position == 2) {
						Intent i = new Intent().setClass(context, GPA.class);
						startActivity(i);
					}
				}

				return true;
			}
		});

		// Set currently selected section label in action bar
		actionBar.setSelectedNavigationItem(selectedItem);

		// Begin the loading process
		loadCourses();
	}

	// Load response from cache or web service
	public void loadCourses() {

		_InstrCourses courses = getInstructorCourses();

		if (courses == null) {

			// Attempt to fetch course list
			makeApiCall();

		} else {

			// The lifetime comes from news_cache_policy; a non-numeric value throws
			// NumberFormatException here, which is not caught.
			int cacheLifetime = Integer.parseInt(getString(R.string.news_cache_policy));

			if (Utils.isCacheExpired(courses.LastRefreshed, cacheLifetime)) {

				// Refresh page with latest data
				makeApiCall();

				// Load cached data until API resolves
				updatePage(courses);
				NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				setProgressBarIndeterminateVisibility(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);

			} else {

				// Update page using cache
				updatePage(courses);
			}
		}
	}

	// Update page
	private void updatePage(_InstrCourses courses) {

		// Remove loading symbols
		setProgressBarIndeterminateVisibility(Boolean.FALSE);

		try {

			// No courses structure
			if (courses.Courses == null) {

				failover(NO_DATA_MSG);

			} else {

				// No courses
				if (courses.Courses.length <= 0) {

					failover(NO_DATA_MSG);

				} else {
					
					// Define typefaces
					Typeface buttonFont = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

					// Convert padding dp into px
					int l10 = (int) (10.0f * getResources().getDisplayMetrics().density + 0.5f);

					// Define class layout params
					LinearLayout.LayoutParams layoutParams10H10V = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams10H10V.setMargins(l10, 0, l10, 0);

					// Define class layout params
					LinearLayout.LayoutParams layoutParams10TLB = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams10TLB.setMargins(l10, l10, l10, 0);

					// Create scroll view wrapper for layout
					ScrollView mLayout = new ScrollView(this);

					// Create main layout container
					LinearLayout mLayoutBox = new LinearLayout(this);
					mLayoutBox.setBackgroundColor(Color.parseColor("#DEDFDE"));
					mLayoutBox.setOrientation(LinearLayout.VERTICAL);
					String currentTermLabel = "";

					// Iterate through each course
					for (_InstrCourse course : courses.Courses) {

						// Output term label
						if (!currentTermLabel.equals(course.TermDescription)) {

							// Reference and populate the listview label 
							final TextView label = new TextView(this);
							label.setText(course.TermDescription.toUpperCase());
							label.setTextColor(Color.parseColor("#686868"));
							label.setTextSize(14);
							label.setLayoutParams(layoutParams10TLB);
							label.setTypeface(buttonFont);

							// Add label to layout
							mLayoutBox.addView(label);
						}
						
						// Create a key-value settings object
						List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

						// Create course item for each course
						SimpleAdapter adapter = new SimpleAdapter(this, fillMaps, R.layout.student_courselist_2_row, new String[] { "title", "description" },
								new int[] { R.id.title, R.id.description });

						// Reference and populate the listview
						final ListView list = new ListView(this);
						HashMap<String, String> map;

						map = new HashMap<String, String>();
						map.put("title", course.CourseSubject + " " + course.CourseNumber + "-" + course.CourseSection);
						map.put("description", course.CourseName);
						// Not bound to any view; read back by the click handler, e.g. CRN 12345
						// and YearTerm 201535 give "12345.201535".
						map.put("crnTerm", course.CRN + "." + course.YearTerm);

						fillMaps.add(map);

						// Add course to layout
						list.setAdapter(adapter);
						list.setLayoutParams(layoutParams10H10V);
						list.setDividerHeight(0);
						list.setDivider(null);
						list.setOnItemClickListener(clickHandler);
						mLayoutBox.addView(list);

						// Set current term label
						currentTermLabel = course.TermDescription;
					}

					// Add loaded layout
					mLayout.addView(mLayoutBox);

					// Display loaded layout
					setContentView(mLayout);
				}
			}

		} catch (Exception ex) {

			Log.e(CLASS_NAME, "ERROR: " + ex.toString());
			failover(FAILOVER_MSG);
		}
	}

	// Deserialize json, cache it and update the page
	@Override
	public void updatePage(String courses) {

		_InstrCourses deserializedCourses = deserializeInstructorCourses(courses);
		updatePage(deserializedCourses);
	}

	// Deserialize json
	public _InstrCourses deserializeInstructorCourses(String response) {

		// Initialize courses
		_InstrCourses entry = new _InstrCourses();

		try {

			// Deserialize response
			java.lang.reflect.Type responseType = new TypeToken<_InstrCourse[]>() {
			}.getType();
			entry.Courses = new Gson().fromJson(response, responseType);
			// Stamped before writing so the cache age starts at the fetch time.
			entry.LastRefreshed = Calendar.getInstance().getTimeInMillis();

			// Store in cache
			Kryo kryo = new Kryo();
			kryo.register(_InstrCourses.class);

			// Define route to object cache and serialize onto disk
			String filePath = this.getFilesDir() + "/" + user + "_" + getResources().getString(R.string.instructor_courses);
			Output output = new Output(new FileOutputStream(filePath));
			try {
				kryo.writeObject(output, entry);
			} finally {
				output.close();
			}

		} catch (Exception ex) {

			Log.e(CLASS_NAME + ".dserialize", "ERROR: " + ex.toString());
		}

		return entry;
	}

	// Retrieve object from cache
	private _InstrCourses getInstructorCourses() {

		// Initialize new courses object
		_InstrCourses entry = null;

		Kryo kryo = new Kryo();

		// Define route to object cache
		String filePath = this.getFilesDir() + "/" + user + "_" + getResources().getString(R.string.instructor_courses);

		try {

			// Read the linked location
			Input input = new Input(new FileInputStream(filePath));

			// Deserialize entry object from disk
			try {
				entry = kryo.readObject(input, _InstrCourses.class);
			} finally {
				input.close();
			}

		} catch (Exception ex) {

			Log.e(CLASS_NAME + ".getCourses", "ERROR: " + ex.toString());
		}

		return entry;
	}

	// Item click handler
	private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {

			try {

				// Update view state
				view.setBackgroundColor(Color.parseColor("#ccffff"));

				// Get the clicked item's data
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);

				// Get selected item data
				String title = map.get("title");
				String crnTerm = map.get("crnTerm");

				// Save currently selected course
				SharedPreferences settings = getSharedPreferences("d1ma3", 0);
				SharedPreferences.Editor editor = settings.edit();
				// InstructorCourseStudentTrack reads this key to build its request URL.
				editor.putString("instructorCourse_CrnTerm", crnTerm);
				editor.putString("instructorCourse_CourseName", title);
				editor.commit();

				// Load course information page
				Intent intent = new Intent().setClass(context, InstructorCourse.class);
				startActivity(intent);

			} catch (Exception ex) {

				Log.e(".onClick", "ERROR: " + ex.toString());
			}
		}
	};

	// Launch web service request
	@SuppressWarnings("deprecation")
	protected void makeApiCall() {

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// NetworkInfo is deprecated, hence the suppression; no active or connected network goes
		// straight to the network failover message.
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {

			// Get parsed url
			String url = getResources().getString(R.string.API_duapp4) + getResources().getString(R.string.API_TeachCourselist_URI);

			new AuthGetRequest().execute(url);

			// Add loading spinner
			setProgressBarIndeterminateVisibility(Boolean.TRUE);

		} else {

			// Remove loading symbols
			setProgressBarIndeterminateVisibility(Boolean.FALSE);

			failover(getResources().getString(R.string.failover_network));
		}
	}

}
