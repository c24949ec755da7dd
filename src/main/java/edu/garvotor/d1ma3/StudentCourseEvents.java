/*
 * Shows the calendar events of the course whose key is stored under "studentCourse_CrnTerm". Each
 * event is a one-row list placed under a date heading. onCreate reads that key, sets up the
 * action-bar list that switches between the course screens, and then calls displayEvents.
 * displayEvents takes entries from the Kryo course file through getCalendarEntries and skips
 * repeated IDs. It records each shown ID as viewed in the active-courses object from
 * returnActiveCourses and writes that object back through ObjectCache. Tapping an event passes its
 * date, message and title to StudentCourseEvent, and Back always opens StudentCourse.
 */
package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._ActiveCourse;
import edu.garvotor.d1ma3.Models._ActiveCourses;
import edu.garvotor.d1ma3.Models._CourseCalendarEntry;
import edu.garvotor.d1ma3.Models._CourseData;
import edu.garvotor.d1ma3.Models._CourseSection;
import edu.garvotor.d1ma3.Models._LmsCourseData;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class StudentCourseEvents extends D1Activity {
	public final static String ACTIVITY_NAME = "Course Events";
	public final static String CLASS_NAME = "CourseEvents";
	public static final String BB_PACKAGE_NAME = "com.blackboard.android.bbstudent";
	public static final String BB_DEEP_LINK = "blackboard://course/##/calendar";
	public static final String BB_PLAY_LINK = "market://details?id=";
	private final String FAILOVER_MSG = "Could not load Course Events";
	private final String NO_DATA_MSG = "Could not find any Course Events";
	private Context context = this;
	/**
	 * Course key read once in onCreate from the "d1ma3" preferences, with an empty string as the
	 * default; the section, active-course and course-data lookups all match against it.
	 */
	private String crnTerm;
	private int selectedItem;
	/**
	 * Both counters start at 0 and the private mNavCount is never changed, so the listener's skip
	 * branch does not run and every callback is handled as a real selection.
	 */
	private int mNavCount = 0, mNavInitializedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		crnTerm = this.getSharedPreferences("d1ma3", Context.MODE_PRIVATE).getString("studentCourse_CrnTerm", "");
		selectedItem = 1;
		
		// create nav bar
		Context actionBarContext = this;
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(actionBarContext, R.array.academic_student_course_sections, android.R.layout.simple_spinner_dropdown_item);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Each handled selection stores its index under "studentCourse_selectedItem" and then
		// opens the screen for position 0, 2 or 3; position 1 is this screen, so it only updates
		// the stored index.
		actionBar.setListNavigationCallbacks(list, new ActionBar.OnNavigationListener() {	
			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				if (mNavInitializedCount < mNavCount) {
					mNavInitializedCount += 1;
				}
				else {
					selectedItem = position;
					SharedPreferences.Editor editor = getSharedPreferences("d1ma3", Context.MODE_PRIVATE).edit();
					editor.putInt("studentCourse_selectedItem", position);
					editor.commit();
				
					if (position == 0) { 
						Intent httpIntent = new Intent().setClass(context, StudentCourse.class);
						startActivity(httpIntent);
					}
					else if (position == 2) { 
						Intent httpIntent = new Intent().setClass(context, StudentCourseGrades.class);
						startActivity(httpIntent);
					}
					else if (position == 3) { 
						Intent httpIntent = new Intent().setClass(context, StudentCourseAnnouncements.class);
						startActivity(httpIntent);
					}
				}
				
				return true;
			}		
		});
		
		actionBar.setSelectedNavigationItem(selectedItem);
        
        displayEvents();  
    }

	/**
	 * Opens the course calendar in the Blackboard student app when that app is installed, using
	 * the clicked view's tag as the course id; otherwise it opens the app's store page.
	 */
	private View.OnClickListener bbLinkHandler = new View.OnClickListener() {
		public void onClick(View v) {
			// check if bb student is already installed
			PackageManager packageManager = context.getPackageManager();
			
			if (isPackageInstalled(BB_PACKAGE_NAME, packageManager)) {
				String intentLink = BB_DEEP_LINK.replaceAll("##", v.getTag().toString());
				Uri bbStudentUri = Uri.parse(intentLink);
				Intent openBBStudent = new Intent(Intent.ACTION_VIEW, bbStudentUri);
				startActivity(openBBStudent);
			}
			else {
				Uri marketUri = Uri.parse(BB_PLAY_LINK + BB_PACKAGE_NAME);
				Intent openMarket = new Intent(Intent.ACTION_VIEW, marketUri);
				startActivity(openMarket);			
			}
		}
	};

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * case maps to false; any other exception reaches the caller.
	 */
	private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
	    try {
	        packageManager.getPackageInfo(packagename, 0);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	/**
	 * Returns the first cached section, in array order, whose key appears inside crnTerm, or null
	 * when none matches or the lookup throws.
	 */
	public _CourseSection getCourseSection() {
		try {
			ObjectCache dc = new ObjectCache(context, user);
			_CourseSection[] courseSections = dc.getCourseSections().Data.Data;

			for(_CourseSection section : courseSections) {
				// For Crn 12345 and TermCode 201410 the key is "12345.201410", and the test below
				// is a plain substring check against crnTerm.
				String localCrnTerm = section.Crn + "." + section.Term.TermCode;
				
				if (crnTerm.contains(localCrnTerm)) {
					return section;
				}
			}
		} catch(Exception cse) {
			Log.e("CourseEvents.getSection", "ERROR: " + cse.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Returns the cached active-courses object, creating the container when the cache has none. It
	 * also passes the object through Utils.createActiveCourse when no entry's CrnTerm equals
	 * crnTerm exactly. The object is not stored here; displayEvents stores it after adding viewed
	 * IDs.
	 */
	private _ActiveCourses returnActiveCourses() {
		_ActiveCourses aC = new ObjectCache(context, user).getActiveCourses();
		boolean found = false;
		
		if(aC == null) {
			aC = Utils.createActiveCourses();
			aC = Utils.createActiveCourse(aC, crnTerm);
		} else {
			for (@SuppressWarnings("unused") _ActiveCourse _aC : aC.ActiveCourses) {
				if(_aC.CrnTerm.equals(crnTerm)) {
					found = true;
				}
			}
			if(!found) {
				aC = Utils.createActiveCourse(aC, crnTerm);
			}
		}
		
		return aC;
	}

	private void displayEvents() {
		// remove loading circle
		setProgressBarIndeterminateVisibility(Boolean.FALSE);
	
		try {
			_ActiveCourses aC = returnActiveCourses();

			ArrayList<_CourseCalendarEntry> courseEvents = getCalendarEntries();
			
			// A failed read, which getCalendarEntries reports as null, and an empty list both end
			// here with the no-data message.
			if(courseEvents == null || courseEvents.size() <= 0) {
				failover(NO_DATA_MSG);
			}
			else {
				final float scale = getResources().getDisplayMetrics().density;
				// Converts 10dp to pixels, rounding to the nearest pixel: at density 2.0 this is
				// (int)(20 + 0.5) = 20, and at 1.5 it is 15.
				int px = (int) (10 * scale + 0.5f);
				
				LinearLayout.LayoutParams layoutParamsListView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParamsListView.setMargins(px, 0, px, 0);
				
				LinearLayout.LayoutParams layoutParamsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParamsTextView.setMargins(px, px, px, 0);
				
				ScrollView scrollView = new ScrollView(this);
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
	
				String dateLast = "";
				String crn = crnTerm;
				Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/futura_dem.otf");
				// Holds the IDs already rendered, checked by a linear scan, so a repeated
				// CalendarEntryID is shown only once, at its first position; the flag is reset
				// before each skip.
				ArrayList<Double> eventsCompleted = new ArrayList<Double>();
				Boolean crnCompleted = false;
				
				for (_CourseCalendarEntry entry : courseEvents) {
							
					for (double crnCompletedSingle : eventsCompleted) {
						if (entry.CalendarEntryID == crnCompletedSingle) {
							crnCompleted = true;
							break;
						}
					}
					
					if (crnCompleted == true) {
						crnCompleted = false;
						continue;
					}
					
					eventsCompleted.add(entry.CalendarEntryID);
					
					boolean isViewed = false;
					// Marks the entry as viewed in every active course whose CrnTerm equals
					// crnTerm, adding the ID to ViewedEvents only when it is not already there.
					for(int j = 0; j < aC.ActiveCourses.size(); j++) {
						if(aC.ActiveCourses.get(j).CrnTerm.equals(crn)) {
							for(int k = 0; k < aC.ActiveCourses.get(j).ViewedEvents.size(); k++) {
								if(aC.ActiveCourses.get(j).ViewedEvents.get(k) == entry.CalendarEntryID) {
									isViewed = true;
									break;
								}
							}
							if(!isViewed) {
								aC.ActiveCourses.get(j).ViewedEvents.add(entry.CalendarEntryID);
							}
						
						}
					}
					// The whole active-courses object is written back once per displayed entry,
					// not once after the loop.
					new ObjectCache(context, user).storeActiveCourses(aC);
	
					TextView tvDate = new TextView(this);
					String date = Utils.formatDate(entry.StartDate);
	
					// A heading is added for the first entry and whenever the formatted date no
					// longer contains the previous one. Consecutive entries on the same date
					// therefore share one heading, and the order of entries comes from the file.
					if(!date.contains(dateLast) || dateLast.length() == 0) {
						tvDate.setTypeface(tf);
	
						if(Utils.isToday(entry.StartDate)) {
							date = "TODAY";
						}
						else {
							// For any day other than today, the last six characters of the
							// formatted date are removed before it is upper-cased.
							date = date.substring(0, date.length() - 6);
						}
	
						tvDate.setText(date.toUpperCase());
						tvDate.setTextColor(Color.parseColor("#686868"));
						tvDate.setTextSize(14f);
						tvDate.setLayoutParams(layoutParamsTextView);
						linearLayout.addView(tvDate);
					}
	
					ListView listView = new ListView(this);
					listView.setLayoutParams(layoutParamsListView);
					HashMap<String,String> map = new HashMap<String,String>();                
					ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	
					// Only "title" is bound to the row; "date" and "message" are carried in the
					// map for clickHandler.
					SimpleAdapter sa = new SimpleAdapter(this, list, R.layout.course_item_single_row_link, new String[] {"title"}, new int[] {R.id.title});
	
					// date holds the trimmed or TODAY text only for an entry that started a
					// heading; later entries on the same date carry the full formatted string.
					map.put("date", date);
					map.put("message", Utils.stripChars(entry.Message));
					map.put("title", Utils.stripChars(entry.Title));
	
					list.add(map);
					listView.setAdapter(sa);
					listView.setOnItemClickListener(clickHandler);
					linearLayout.addView(listView);
					
					// Keeps the untrimmed form so the next comparison uses the same form that date
					// has before trimming.
					dateLast = Utils.formatDate(entry.StartDate);
				}
	
				scrollView.addView(linearLayout);
				setContentView(scrollView);
			}
		}
		catch(Exception cce) {
			Log.e("CourseEvents.displayEvt", "ERROR: " + cce.getMessage());
			failover(FAILOVER_MSG);
		}
	}
	
	/**
	 * Highlights the tapped row and opens StudentCourseEvent with the row map's date, message and
	 * title as extras; any failure is only logged.
	 */
	private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			try {
				view.setBackgroundColor(Color.parseColor("#6633b5e5"));
				@SuppressWarnings("unchecked")
				HashMap<String, String> mapItem = (HashMap<String, String>) adapterView.getItemAtPosition(position);
				String date = mapItem.get("date");
				String message = mapItem.get("message");
				String title = mapItem.get("title");
	
				Intent i = new Intent().setClass(context, StudentCourseEvent.class);
				i.putExtra("course_event_date", date);
				i.putExtra("course_event_message", message);
				i.putExtra("course_event_title", title);
	
				startActivity(i);
			}
			catch (Exception e) {
				Log.e("CourseEvents.click", "ERROR: " + e.getMessage());
			}
		}
	};	
	
	/**
	 * Reads the Kryo file <filesDir>/<user>_<lms_course_data> and takes the first course whose
	 * CrnTerm is a substring of crnTerm with no digit next to it. Returns null on any read failure,
	 * on no match, or when the entries are missing.
	 */
	private ArrayList<_CourseCalendarEntry> getCalendarEntries() {
		Kryo k = new Kryo();
		_CourseData cD = null;
		ArrayList<_CourseCalendarEntry> entries = null;
		// The path is the files directory plus user, an underscore and the lms_course_data string
		// resource; a missing file throws here and the method returns null.
		String fileName = getFilesDir() + "/" + user + "_" + getResources().getString(R.string.lms_course_data);
		
		Input oInput = null;
		try {
			oInput = new Input(new FileInputStream(fileName));
			// Deserializes the whole course-data object in one read; the stream is closed here and
			// again in finally, which also covers the exception path.
			_LmsCourseData cDs = k.readObject(oInput, _LmsCourseData.class);
			oInput.close();
			
			for(_CourseData _cD : cDs.Data) {
				if(Utils.containsCourseKey(crnTerm, _cD.CrnTerm)) {
					cD = _cD;
					break;
				}
			}
			// Null CalendarEntries or Data leave entries null, which displayEvents treats the same
			// as having no events.
			if(cD != null && cD.CalendarEntries != null && cD.CalendarEntries.Data != null) {
				entries = cD.CalendarEntries.Data;
			}
		}
		catch(Exception cce) {
			Log.e("CourseEvents.getCourses", "ERROR: " + cce.getMessage());
		}
		finally {
			if (oInput != null) {
				oInput.close();
			}
		}
		
		return entries;
	}

	@Override
	public void onBackPressed() {
		try {
			Intent i = new Intent().setClass(this, StudentCourse.class);
			StudentCourseEvents.this.startActivity(i);
		}
		catch(Exception oe) {
			Log.e("CourseEvents.onBack", "ERROR: " + oe.getMessage());
		}
	}
}
