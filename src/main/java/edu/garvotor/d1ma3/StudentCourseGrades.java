/*
 * Shows the gradebook of the course whose key is stored under "studentCourse_CrnTerm", as a single
 * list of assignment and grade rows. onCreate sets up the same action-bar list as the other course
 * screens and calls displayGrades. displayGrades first wires or hides the Blackboard link, using
 * the cached course section, and then paints grades that getGrades reads from the Kryo course
 * file. Each shown entry ID is added to ViewedGrades in the object from returnActiveCourses, and
 * that object is written back through ObjectCache. Back always opens StudentCourse.
 */
package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._ActiveCourse;
import edu.garvotor.d1ma3.Models._ActiveCourses;
import edu.garvotor.d1ma3.Models._CourseData;
import edu.garvotor.d1ma3.Models._CourseSection;
import edu.garvotor.d1ma3.Models._GradebookEntry;
import edu.garvotor.d1ma3.Models._LmsCourseData;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class StudentCourseGrades extends D1Activity {
	public final static String ACTIVITY_NAME = "Course Grades";
	public final static String CLASS_NAME = "Grades";
	public static final String BB_PACKAGE_NAME = "com.blackboard.android.bbstudent";
	public static final String BB_DEEP_LINK = "blackboard://course/##/grades";
	public static final String BB_PLAY_LINK = "market://details?id=";
	private final String FAILOVER_MSG = "Could not load Course Grades";
	private final String NO_DATA_MSG = "Could not find any Course Grades";
	private Context context = this;
	private String crnTerm;
	private int selectedItem;
	/**
	 * Both start at 0 and the private mNavCount is never changed, so every listener callback is
	 * handled as a real selection.
	 */
	private int mNavCount = 0, mNavInitializedCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		crnTerm = this.getSharedPreferences("d1ma3", Context.MODE_PRIVATE).getString("studentCourse_CrnTerm", "");
		selectedItem = 2;
		
		// create nav bar
		Context actionBarContext = this;
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(actionBarContext, R.array.academic_student_course_sections, android.R.layout.simple_spinner_dropdown_item);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Each handled selection stores its index under "studentCourse_selectedItem" and then
		// opens the screen for position 0, 1 or 3; position 2 is this screen, so it only updates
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
					else if (position == 1) { 
						Intent httpIntent = new Intent().setClass(context, StudentCourseEvents.class);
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
	
	    displayGrades();   
	}
	
	/**
	 * Returns the cached active-courses object, or a new one when the cache has none. It is passed
	 * through Utils.createActiveCourse when no entry's CrnTerm equals crnTerm, and it is stored
	 * only later, in displayGrades.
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

	private void displayGrades() {
		// remove loading circle
		setProgressBarIndeterminateVisibility(Boolean.FALSE);
		// The layout must be set before the findViewById calls, because both the link row and the
		// grades container come from course_grades.
		setContentView(R.layout.course_grades);	
		LinearLayout llBBLink = (LinearLayout) findViewById(R.id.textLinkLl);
		
		// insert menu link
		_CourseSection cs = null;
		
		try {
			cs = getCourseSection();
			
			TextView tvLink = (TextView) findViewById(R.id.textLink);
			
			if (cs != null) {
				// A missing or empty BbCourseId hides the link row; otherwise the id becomes the
				// view tag that bbLinkHandler places into the deep link.
				if (cs.BbCourseId != null && !cs.BbCourseId.isEmpty()) {
					String id = cs.BbCourseId;

					tvLink.setOnClickListener(bbLinkHandler);
					tvLink.setTag(id);
				}
				else {
					llBBLink.setVisibility(View.GONE);
				}
			}
			else {
				llBBLink.setVisibility(View.GONE);
			}
		} catch (Exception cse) {
			Log.e("Grades.displayBBLink", "ERROR: " + cse.getMessage());
			llBBLink.setVisibility(View.GONE);
			failover(FAILOVER_MSG);
		}
		
		// paint grades
		try {
			_ActiveCourses aC = returnActiveCourses();
			ArrayList<_GradebookEntry> courseGrades = getGrades();
			LinearLayout grades = (LinearLayout) findViewById(R.id.grades);
			HashMap<String,String> map = new HashMap<String,String>();                
			ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
			SimpleAdapter sa = new SimpleAdapter(this, list, R.layout.course_grades_row,
					new String[] {"assignment", "grade"}, new int[] {R.id.assignment, R.id.grade});
			
			ListView gradesListView = new ListView(this);	
			String assignment;
			String grade;
			
			if (courseGrades != null && courseGrades.size() > 0) {
				// A GradebookEntryID that has already been shown is skipped, so only its first
				// occurrence becomes a row; the flag is reset before each skip.
				ArrayList<Double> eventsCompleted = new ArrayList<Double>();
				Boolean crnCompleted = false;
				
				for (_GradebookEntry gE : courseGrades) {
					
					for (double crnCompletedSingle : eventsCompleted) {
						if (gE.GradebookEntryID == crnCompletedSingle) {
							crnCompleted = true;
							break;
						}
					}
					
					if (crnCompleted == true) {
						crnCompleted = false;
						continue;
					}
					
					eventsCompleted.add(gE.GradebookEntryID);
					
					boolean isViewed = false;
					// Adds the ID to ViewedGrades of every active course whose CrnTerm equals
					// crnTerm, unless it is already there, and stores the object again once per
					// entry.
					for(int j = 0; j < aC.ActiveCourses.size(); j++) {
						if(aC.ActiveCourses.get(j).CrnTerm.equals(crnTerm)) {
							for(int k = 0; k < aC.ActiveCourses.get(j).ViewedGrades.size(); k++) {
								if(aC.ActiveCourses.get(j).ViewedGrades.get(k) == gE.GradebookEntryID) {
									isViewed = true;
									break;
								}
							}
							if(!isViewed) {
								aC.ActiveCourses.get(j).ViewedGrades.add(gE.GradebookEntryID);
							}
						}
					}
					
					new ObjectCache(context, user).storeActiveCourses(aC);
	
					assignment = gE.Label;
	
					// An empty label is kept as it is. Otherwise the label is stripped and,
					// outside landscape, anything over 35 characters is cut to its first 30 plus
					// "...", so a 40-character label shows as 33 characters.
					if(assignment.length() > 0) {
						assignment = Utils.stripChars(assignment);
						if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
							if(assignment.length() > 35) {
								assignment = assignment.substring(0, 30) + "...";
							}
						}
					}
					// A new map is created for each row; the map made before the loop is never
					// added to the list.
					map = new HashMap<String,String>();  
					map.put("assignment", assignment);
					grade = gE.Value;	
	
					// For a scale containing P, Value 85 and Max 100 give "85% of 100%", and for S
					// alone 17 and 20 give "17 of 20". A Max containing N/A drops the " of" part,
					// and other scale types show Value unchanged.
					if(gE.ScaleType.contains("S") || gE.ScaleType.contains("P")) {
						if(gE.ScaleType.contains("P")) {
							grade += "%";
						}
						if(gE.Max.indexOf("N/A") == -1) {
							grade += " of " + gE.Max;
							if(gE.ScaleType.contains("P")) {
								grade += "%";
							}
						}
					}
					
					map.put("grade", grade);
					list.add(map);
				}
				// One ListView holds every row and is attached only after the loop has filled the
				// list; null or empty grades fall to the no-data message.
				gradesListView.setAdapter(sa);
				grades.addView(gradesListView);
			}
			else {
				failover(NO_DATA_MSG);
			}
		}
		catch(Exception ex) {
			Log.e("Grades", "ERROR: " + ex.getMessage());
			failover(FAILOVER_MSG);
		}
	}
	
	/**
	 * Reads the Kryo file named from the files directory, user and the lms_course_data resource.
	 * It returns GradebookEntries.Data of the first course that Utils.containsCourseKey matches
	 * against crnTerm, or null on any read failure, on no match, or when the data is missing.
	 */
	private ArrayList<_GradebookEntry> getGrades() {
		Kryo k = new Kryo();
		_CourseData cD = null;
		ArrayList<_GradebookEntry> grades = null;
		String fileName = getFilesDir() + "/" + user + "_" + getResources().getString(R.string.lms_course_data);
		
		Input oInput = null;
		try {
			oInput = new Input(new FileInputStream(fileName));
			_LmsCourseData cDs = k.readObject(oInput, _LmsCourseData.class);
			// Closed here as soon as reading ends and again in finally, which covers the exception
			// path.
			oInput.close();
			
			for(_CourseData _cD : cDs.Data) {
				if(Utils.containsCourseKey(crnTerm, _cD.CrnTerm)) {
					cD = _cD;
					break;
				}
			}
			if(cD != null && cD.GradebookEntries != null && cD.GradebookEntries.Data != null) {
				grades = cD.GradebookEntries.Data;
			}
		}
		catch(Exception cce) {
			Log.e("Grades.getCourses", cce.getMessage());
		}
		finally {
			if (oInput != null) {
				oInput.close();
			}
		}
		
		return grades;
	}
	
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
	 * NameNotFoundException from getPackageInfo means the package is absent and maps to false.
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
	 * The key is Crn + "." + TermCode, matched by substring with no digit next to it, and the first
	 * hit wins. Returns null on any exception.
	 */
	public _CourseSection getCourseSection() {
		try {
			ObjectCache dc = new ObjectCache(context, user);
			// A null cache result or a null field in this chain throws, and the method then
			// returns null.
			_CourseSection[] courseSections = dc.getCourseSections().Data.Data;

			for(_CourseSection section : courseSections) {
				// For Crn 12345 and TermCode 201410 the key is "12345.201410".
				String localCrnTerm = section.Crn + "." + section.Term.TermCode;
				
				if (Utils.containsCourseKey(crnTerm, localCrnTerm)) {
					return section;
				}
			}
		} catch(Exception cse) {
			Log.e("Grades.getSection", "ERROR: " + cse.getMessage());
		}
		
		return null;
	}
	
	@Override
	public void onBackPressed() {
		try {
			Intent i = new Intent().setClass(this, StudentCourse.class);
			StudentCourseGrades.this.startActivity(i);
		}
		catch(Exception oe) {
			Log.e("Grades.onBack", "ERROR: " + oe.getMessage());
		}
	}
}
