/*
 * Shows the signed-in user's course sections grouped under term headers, each tagged with how many
 * LMS announcements, calendar events and gradebook entries are unviewed. onCreate logs a Firebase
 * content-selection event, builds an action-bar dropdown whose entries depend on the saved user
 * roles, then calls loadCourses. loadCourses hands the cached sections to updatePage, which
 * rebuilds the whole content view. updatePage matches each section against cached LMS course data
 * and uses getActiveCourse to find the IDs already viewed. The "d1ma3" shared preferences receive
 * the chosen dropdown position and, when a row is tapped, the section's CRN.term key before
 * StudentCourse is started.
 */
package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._ActiveCourse;
import edu.garvotor.d1ma3.Models._ActiveCourses;
import edu.garvotor.d1ma3.Models._CourseAnnouncement;
import edu.garvotor.d1ma3.Models._CourseCalendarEntry;
import edu.garvotor.d1ma3.Models._CourseData;
import edu.garvotor.d1ma3.Models._CourseSection;
import edu.garvotor.d1ma3.Models._CourseSections;
import edu.garvotor.d1ma3.Models._GradebookEntry;
import edu.garvotor.d1ma3.Models._LmsCourseData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Inherits user and failover from D1Activity; both are used here but defined there.
 */
public class StudentCourses extends D1Activity {
	
	/**
	 * Shown through failover when any exception escapes updatePage while the page is being built.
	 */
	private final String FAILOVER_MSG = "Could not load Student Courses";
	/**
	 * Shown when the cache returns no course sections at all, as distinct from an empty section
	 * list.
	 */
	private final String NO_DATA_MSG = "Could not find Student Courses data";
	public static final String CLASS_NAME = "Student Courses";
	public static final String REQUEST_TYPE = "AUTH_GET";
	
	private Context context = this;

	/**
	 * Number of dropdown callbacks to absorb before a selection is treated as a user choice;
	 * compared against mNavInitializedCount.
	 */
	private int mNavCount = 0;
	private int mNavInitializedCount = 0;
	/**
	 * Starts at 0, so the initial setSelectedNavigationItem call selects the first dropdown entry.
	 */
	private int selectedItem;	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		//Set dynamic view and content, send content selection to Firebase
		Bundle eventParams = new Bundle();
		eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.student_courses_en));
		eventParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);

		// The roles string is searched for the substring "faculty", so any role text containing it
		// picks the faculty menu; an absent key yields "" and the academic menu.
		SharedPreferences savedValues = getSharedPreferences("d1ma3", MODE_PRIVATE);
		String roles = savedValues.getString("userRoles", "");
		ArrayAdapter<CharSequence> spinnerMenu;
		if(roles.contains("faculty")){
			spinnerMenu = ArrayAdapter.createFromResource(this, R.array.faculty_student_sections, android.R.layout.simple_spinner_dropdown_item);
		} else{
			spinnerMenu = ArrayAdapter.createFromResource(this, R.array.academic_student_sections, android.R.layout.simple_spinner_dropdown_item);
		}		
        ActionBar actionBar = getActionBar();
        // List navigation mode is required for the dropdown set below to appear in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        
        // Set up the dropdown list navigation in the action bar.
        actionBar.setListNavigationCallbacks(
        		// Specify a SpinnerAdapter to populate the dropdown list.
        		spinnerMenu,
                // Provide a listener to be called when an item is selected.
                new ActionBar.OnNavigationListener() {
                    @Override
                    public boolean onNavigationItemSelected(int position, long id) {
                    	// While fewer callbacks than mNavCount have arrived, they are only
                    	// counted, so programmatic selections made during setup don't save a
                    	// choice or start another screen.
                    	if(mNavInitializedCount < mNavCount){
                    		mNavInitializedCount++;
                    	} else{ 	
	                    	selectedItem = position;
	                		SharedPreferences savedValues = getSharedPreferences("d1ma3", MODE_PRIVATE);
							SharedPreferences.Editor editor = savedValues.edit();
							// The position is persisted before navigating, so it is stored even
							// when position 0 starts no activity.
							editor.putInt("studentCourse_selectedItem", selectedItem);
							editor.commit();
	                    	
	                    	// Positions map to screens by their order in the menu arrays: 1
	                    	// schedule, 2 GPA, 3 instructor courses. Other positions only save the
	                    	// choice.
	                    	if(selectedItem == 1){
								Intent intent = new Intent().setClass(context, StudentSchedule.class);
								startActivity(intent);	                    		                    		
	                    	}
	                    	else if(selectedItem == 2){
								Intent intent = new Intent().setClass(context, GPA.class);
								startActivity(intent);
	                    	} 
							else if(selectedItem == 3){
								Intent intent = new Intent().setClass(context, InstructorCourses.class);
								startActivity(intent);
							}
                    	}
                    	// Returning true tells the action bar the selection was handled.
                    	return true;
                    }
                });
        
        // Triggers onNavigationItemSelected for this position, which passes through the counter
        // check above.
        actionBar.setSelectedNavigationItem(selectedItem);
 
        // Runs after the action bar is set up because updatePage replaces the content view.
        loadCourses();
	}
	
	/**
	 * Reads course sections from ObjectCache synchronously and renders them in the same call;
	 * nothing is fetched from the network here.
	 */
	public void loadCourses(){
		//Get the Object Cache
		ObjectCache oc = new ObjectCache(context, user);
		
		// Fetch the course sections and pass them to the page updater
		updatePage(oc.getCourseSections());
	}
	
	/**
	 * Rebuilds the screen from scratch: each call runs setContentView again, so earlier views are
	 * discarded rather than appended to.
	 */
	public void updatePage(_CourseSections courseSectionsData){
		
		// Hide the progress bar 
		setProgressBarIndeterminateVisibility(Boolean.FALSE);
						
		// Any exception thrown while building rows, such as a null nested field in a section,
		// stops rendering and shows FAILOVER_MSG instead.
		try{
			// If no data, output error to user and exit
	        if (courseSectionsData == null){
	        	failover(NO_DATA_MSG);
	        	return;
	        }
	        else if(courseSectionsData.Data.Data.length == 0){
	        	failover("No courses found");
	        	return;
	        }
	        
	        int fontSize = 10;
	        
	        // Set typeface
	        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
	        
	        // Loaded once for the whole page; when null, every section is shown without update
	        // counts.
	        _LmsCourseData lmsCourseData = new ObjectCache(context, user).getLmsCourseData();
		
	        // Sets up borders and such
	        int paddingDp = fontSize;
	        float density = getResources().getDisplayMetrics().density;
	        // Converts 10 dp to pixels with rounding, e.g. density 2.0 gives 10*2.0+0.5 = 20.5,
	        // truncated to 20 px.
	        int paddingPixel = (int)(paddingDp * density + 0.5f);
	        LinearLayout.LayoutParams bodyLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        // Body rows get side margins only, while headers below also get a top margin to
	        // separate terms.
	        bodyLayout.setMargins(paddingPixel, 0, paddingPixel, 0);	    
	        LinearLayout.LayoutParams headerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        headerLayout.setMargins(paddingPixel, paddingPixel, paddingPixel, 0);
		
	        // Find the root of the xml and assign a linear layout to it
	        setContentView(R.layout.student_courses);
	        // The course list is added to this root at the end, after every section has been
	        // processed.
	        LinearLayout root = (LinearLayout) findViewById(R.id.studentCoursesRoot);	
	        LinearLayout courseList = new LinearLayout(this);
	        courseList.setBackgroundColor(Color.parseColor("#DEDFDE"));
	        courseList.setOrientation(LinearLayout.VERTICAL);
	        
	        // Iterate through json object to pull out data
            _CourseSection[] courses = courseSectionsData.Data.Data;
            // Tracks the previous displayed section's term so a header is emitted only when the
            // term changes; this relies on sections arriving grouped by term.
            String lastTerm = "";
            for (_CourseSection cs : courses) {
	        		
            		// Filter out exams
            		if(cs.SubjectCode.contains("EXAM") || cs.CourseTitle.contains("Exam")) continue;
            	
            		// Display terms as headers above courses from that term
            		TextView term = new TextView(this);
            		// Uses substring containment, so a term whose description is contained in the
            		// previous one gets no new header.
            		if(!lastTerm.contains(cs.Term.Description)){
		                term.setText(cs.Term.Description.toUpperCase());
		                term.setTextColor(Color.parseColor("#686868")); //#686868 = GRAY
		                term.setTextSize(14);
		                term.setLayoutParams(headerLayout);
		                term.setTypeface(tf);
		                courseList.addView(term); // Add the term header to the list
            		}

		            // Assign rows and columns to a list view
		            ListView courseListView = new ListView(this);
		            courseListView.setLayoutParams(bodyLayout);
		            
		            // Add information pulled out of json object to the list view
		            ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		            HashMap<String, String> row = new HashMap<String, String>();
		            
		            // Add data for some required columns
		            String crn = cs.Crn;
		            // Builds the key used both for LMS matching and for the saved selection, e.g.
		            // CRN "12345" and term code "T1" give "12345.T1".
		            crn += "." + cs.Term.TermCode;
		            Double credits = cs.CreditHours;
		            row.put("title", cs.SubjectCode+" "+cs.CourseNumber+"-"+cs.Section);
		            row.put("credits", credits.toString());
		            row.put("description", cs.CourseTitle);
		            row.put("crnTerm", crn);
		            
		            // Compile updates counts from all courses (announcements, events, grades)
		            String updatesString = "";
		            // Every LMS course whose CrnTerm matches this section's key contributes
		            // counts; updatesString accumulates across all matches.
		            if(lmsCourseData != null){
		            	for (_CourseData course: lmsCourseData.Data){
		            		// Any LMS course whose CrnTerm contains this key with no digit next
		            		// to it counts toward this section's updates.
		            		if(Utils.containsCourseKey(course.CrnTerm, crn)) {
		            			// The active-course record holds the IDs this user has already
		            			// viewed; without one, every item counts as new.
		            			_ActiveCourse activeCourse = getActiveCourse(course.CrnTerm);
		            			
		            			int countAnnouncements = 0;
		            			int countEvents = 0;
		            			int countGrades = 0;
		                        if(activeCourse != null){        		
		                    		if(course.Announcements != null && course.Announcements.Data != null){
		                    			// Only look at unique Announcements IDs
		            					ArrayList<Double> tmpList = new ArrayList<Double>();
		            					// Announcements with a repeated ID are skipped so each
		            					// counts once; the scan is quadratic in the number of
		            					// announcements.
		            					for (_CourseAnnouncement ca: course.Announcements.Data){
		            						boolean duplicate = false;
		            						for(Double tmp: tmpList){
		            							if(ca.AnnouncementID == tmp){
		            								duplicate = true;
		            								break;
		            							}
		            						}
		            						if(duplicate) continue;
		            						tmpList.add(ca.AnnouncementID);
		            						
		            						// Check if it's new 
		            						boolean added = true;
		            						// The loop has no break, so it scans every viewed ID
		            						// even after a match; the result is the same.
		            						for (Double id: activeCourse.ViewedAnnouncements){
		            							if(ca.AnnouncementID == id){
		            								added = false;
		            							}
		            						}
		                                		
		            						// If announcementID has not been viewed, increment count
		            						if(added) countAnnouncements++;
		            							
		            					}
		            				}
		                        	
		                    		// Same dedupe-then-unviewed counting as announcements, applied
		                    		// to calendar entry IDs against ViewedEvents.
		                    		if(course.CalendarEntries != null && course.CalendarEntries.Data != null){
		                    			// Only look at unique Calendar Entry IDs
		            					ArrayList<Double> tmpList = new ArrayList<Double>();
		            					for (_CourseCalendarEntry cc: course.CalendarEntries.Data){
		            						boolean duplicate = false;
		            						for(Double tmp: tmpList){
		            							if(cc.CalendarEntryID == tmp){
		            								duplicate = true;
		            								break;
		            							}
		            						}
		            						if(duplicate) continue;
		            						tmpList.add(cc.CalendarEntryID);
		            						
		            						// Check if it's new 
		            						boolean added = true;
		            						for (Double id: activeCourse.ViewedEvents){
		            							if(cc.CalendarEntryID == id){
		            								added = false;
		            							}
		            						}
		                                		
		            						// If eventID has not been viewed, increment count
		            						if(added) countEvents++;
		            							
		            					}
		            				}          		
		                    	
		            				// Same counting again for gradebook entries against
		            				// ViewedGrades.
		            				if(course.GradebookEntries != null && course.GradebookEntries.Data != null){
		            					// Only look at unique Gradebook entry IDs
		            					ArrayList<Double> tmpList2 = new ArrayList<Double>();
		            					for (_GradebookEntry ge: course.GradebookEntries.Data){
		            						boolean duplicate = false;
		            						for(Double tmp: tmpList2){
		            							if(ge.GradebookEntryID == tmp){
		            								duplicate = true;
		            								break;
		            							}
		            						}
		            						if(duplicate) continue;
		            						tmpList2.add(ge.GradebookEntryID);
		            						
		            						// Check if it's new
		            						boolean added = true;
		            						for (Double id: activeCourse.ViewedGrades){
		            							if(ge.GradebookEntryID == id){
		            								added = false;
		            							}
		            						}
		                                
		            						// If gradesID has not been viewed, increment count
		            						if(added) countGrades++;
		            					}
		            				}
		                        }
		                        else{
		            				// With no active-course record, raw list sizes are used, so
		            				// duplicate IDs are counted here, unlike the branch above.
		            				if(course.Announcements != null && course.Announcements.Data != null)
		            					countAnnouncements = course.Announcements.Data.size();
		            				if(course.CalendarEntries != null && course.CalendarEntries.Data != null)
		            					countEvents = course.CalendarEntries.Data.size();
		            				if(course.GradebookEntries != null && course.GradebookEntries.Data != null)
		            					countGrades = course.GradebookEntries.Data.size();
		                        }
		                        
		                        // Create update message string
		                        if(countAnnouncements == 1) updatesString += countAnnouncements+" new announcement, ";
		                        else if(countAnnouncements > 1) updatesString += countAnnouncements+" new announcements, ";
		                        if(countEvents == 1) updatesString += countEvents+" new event, ";
		                        else if(countEvents > 1) updatesString += countEvents+" new events, ";
		                        if(countGrades == 1) updatesString += countGrades+" new grade, ";
		                        else if(countGrades > 1) updatesString += countGrades+" new grades, ";
		                        // Drops the trailing ", " left by the last phrase, giving "1 new
		                        // announcement, 3 new events" in the example above.
		                        if(updatesString.length() > 0) updatesString = updatesString.substring(0, updatesString.length()-2);
		                    		
		                        // Add update counts to course object (create flag for them)
		                        if(countGrades > 0 || countEvents > 0 || countAnnouncements > 0) row.put("extra", updatesString);
		            		}
		            	}
		            }
		            
		            // If a course has updates, use a Student_Courselist_3 layout
		            // If not, only includes title and description information
		            SimpleAdapter courseListAdapter = null;
		            // A non-empty updates string selects the row layout with the extra field;
		            // otherwise only title and description are bound.
		            if(updatesString.length() > 0){
		            	String[] fields = {"title", "description", "extra"};
		            	int[] sideFields = {R.id.title, R.id.description, R.id.extra};		            
		            	courseListAdapter = new SimpleAdapter(this, rows, R.layout.student_courselist_3_row, fields, sideFields);
		            }
		            else {
		            	String[] fields = {"title", "description"};
		            	int[] sideFields = {R.id.title, R.id.description};
		            	courseListAdapter = new SimpleAdapter(this, rows, R.layout.student_courselist_2_row, fields, sideFields);
		            }
		            // Added after the adapter is built, which still works because SimpleAdapter
		            // reads the same list object it was given.
		            rows.add(row);
		            courseListView.setAdapter(courseListAdapter);
		            // All per-section ListViews share one click handler, which identifies the
		            // course from the row's map.
		            courseListView.setOnItemClickListener(clickHandler);
		                    
		            // Add each row to the list view
		            courseList.addView(courseListView);
		            // Updated only for sections that were displayed, since filtered exam sections
		            // continue before this line.
		            lastTerm = cs.Term.Description;
            } // end of for loop
	        
            // Add the list view to the page
	        root.addView(courseList);
		} catch (Exception ex) {	
			Log.e(CLASS_NAME + ".update", "ERROR: " + ex.getMessage());
        	failover(FAILOVER_MSG);	
        }
	}
	  
    /**
     * Highlights the tapped row, saves its CRN.term key and opens the single-course screen;
     * failures are logged and the tap does nothing further.
     */
    private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// If an item is selected
				view.setBackgroundColor(Color.parseColor("#6633b5e5"));
				
				// Identify the item
        		@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
        		// Title is read but not used in the steps below.
        		String title = map.get("title");
        		String crnTerm = map.get("crnTerm");
				
				// Save the selected course's CRN and term
				SharedPreferences savedValues = getSharedPreferences("d1ma3", MODE_PRIVATE);
				SharedPreferences.Editor editor = savedValues.edit();
	    		// Stored under "studentCourse_CrnTerm" with a synchronous commit before
	    		// StartActivity runs.
	    		editor.putString("studentCourse_CrnTerm", crnTerm);
				editor.commit();

				// Move to specific student course page
				Intent intent = new Intent().setClass(context, StudentCourse.class);
				startActivity(intent);
			} catch (Exception ex) {
				Log.e(CLASS_NAME + ".click", "ERROR: " + ex.getMessage());
			}
		}
	};
	
	/**
	 * Returns the first cached active course whose CrnTerm passes Utils.containsCourseKey against
	 * the given LMS key, or null when the cache is empty, nothing matches or lookup throws.
	 */
	private _ActiveCourse getActiveCourse(String courseID){
		try{
			// Search through ActiveCourses for matching CourseID
			_ActiveCourses activeCoursesData = new ObjectCache(context, user).getActiveCourses();
			if(activeCoursesData != null){
				for (_ActiveCourse activeCourse: activeCoursesData.ActiveCourses){
					if(Utils.containsCourseKey(courseID, activeCourse.CrnTerm)) return activeCourse;
				}
			}
		} catch (Exception ex) {
			Log.e(CLASS_NAME + ".get", "ERROR: " + ex.getMessage());
		}
		// Reached for no data, no match or an exception; the caller then counts every item as new.
		return null;
	}
}
