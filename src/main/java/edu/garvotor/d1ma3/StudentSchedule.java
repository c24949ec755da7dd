package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._ClassMeeting;
import edu.garvotor.d1ma3.Models._CourseSection;
import edu.garvotor.d1ma3.Models._CourseSections;
import edu.garvotor.d1ma3.Widgets.SegmentedControlButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class StudentSchedule extends D1Activity {

	public static final String CLASS_NAME = "Agenda";
	
	public static final String REQUEST_TYPE = "AUTH_GET";
	public static final String ACTIVITY_NAME = "Schedule Agenda";
	private final String FAILOVER_MSG = "Could not load Schedule Agenda";

	private FirebaseAnalytics mFirebaseAnalytics;
	private int selectedItem;
	private Context context = this;
	
	private int mNavCount = 0;
	private int mNavInitializedCount = 0;
	
	private String[] daysOfWeek = { "MONDAY", "TUESDAY", "WEDNESDAY", 
									"THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY" };
	
	// Navigation toggle handler
	private OnClickListener changeViewHandler = new OnClickListener() {
		// The tag chooses the destination; "Agenda" and "Final" reopen this activity, and onCreate
		// reads the "type" extra to choose the view.
		public void onClick(View v) {
			Object tag = v.getTag();
			Intent intent = null;

			Log.d("Agenda.changeView", "tag: " + tag.toString());
			
			// Change view by routing to the corresponding activity
			if (tag.equals("Grid")) {
				intent = new Intent().setClass(context, StudentScheduleGrid.class);
				
			} else if (tag.equals("Agenda")) {
				intent = new Intent().setClass(context, StudentSchedule.class);
				intent.putExtra("type", "Agenda");
				
			} else if (tag.equals("Final")) {
				intent = new Intent().setClass(context, StudentSchedule.class);
				intent.putExtra("type", "Final");
				
			}

			startActivity(intent);
		}
	};
	
	// Row click handler
	// --> user selected a course and wants to view details
	private OnItemClickListener courseClickHandler = new OnItemClickListener() {

		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			try {
				// Visual cue / lock clicking while loading new page
				v.setBackgroundColor(Color.parseColor("#6633b5e5"));
				v.setClickable(false);
				setProgressBarIndeterminateVisibility(Boolean.TRUE);
				
				// Parse course information
				HashMap<String, String> courseMap = (HashMap<String, String>) parent.getItemAtPosition(position);				
				
				// Obtain CrnTerm to identify the course during the next request
				String crnTerm = courseMap.get("crnTerm");

				// Save in preferences to grab later
				SharedPreferences prefs = getSharedPreferences("d1ma3", MODE_PRIVATE);
				Editor editor = prefs.edit();
				
				editor.putString("studentCourse_CrnTerm", crnTerm);
				// commit writes synchronously, so the value is stored before StudentCourse starts.
				editor.commit();
				
				// Start the student course activity
				Intent intent = new Intent().setClass(context, StudentCourse.class);
				startActivity(intent);

				
			} catch (Exception e) {
				Log.e("courseClick", "ERROR: " + e.getMessage());
			}
		}
	};

	// ----------------------------------------------------------

	/* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// [START Obtain the FirebaseAnalytics instance.]
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // [END Obtain the FirebaseAnalytics instance.]

		// [START Send action Activity event to Firebase analytics]
        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.student_schedule_agenda_en));
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
        // [END Send action Activity event to Firebase analytics]

        // Setup spinner
		ArrayAdapter<CharSequence> navAdapter;
		SharedPreferences sharedPreferences = getSharedPreferences("d1ma3", MODE_PRIVATE);			
		String roles = sharedPreferences.getString("userRoles", "");
		// Any role string containing "faculty" gets the faculty menu, whose position 3 opens
		// InstructorCourses.
		if (roles.contains("faculty")) {
			navAdapter = ArrayAdapter.createFromResource(this,
					R.array.faculty_student_sections, android.R.layout.simple_spinner_dropdown_item);
		} else {
			navAdapter = ArrayAdapter.createFromResource(this,
					R.array.academic_student_sections, android.R.layout.simple_spinner_dropdown_item);
		}
		
		// Position 1 is this screen; it must be set before the navigation callback is registered
		// and selected below.
		selectedItem = 1; // stay on this activity
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		actionBar.setListNavigationCallbacks(navAdapter, new ActionBar.OnNavigationListener() {	
			public boolean onNavigationItemSelected(int position, long itemId) {
				// Check if its the same as before
                if (mNavInitializedCount < mNavCount) {
                    mNavInitializedCount++;
                } else {
                    // ...otherwise launch selected activity
                    selectedItem = position;

                    SharedPreferences prefs = getSharedPreferences("d1ma3", MODE_PRIVATE);
                    Editor editor = prefs.edit();
                    editor.putInt("studentAcademics_selectedItem", position);
                    editor.commit();

                    if (position == 0) {
                        Intent intent = new Intent().setClass(context,
                                StudentCourses.class);
                        startActivity(intent);
                    } else if (position == 2) {
                        Intent intent = new Intent().setClass(context,
                                GPA.class);
                        startActivity(intent);
                    } else if (position == 3) {
                        Intent intent = new Intent().setClass(context,
                                InstructorCourses.class);
                        startActivity(intent);
                    }
                }
				
				return true;
			}
		});

		// Set default item selection
		actionBar.setSelectedNavigationItem(selectedItem);
		
		// Obtain intent extras to load proper case
		String typeExtra = getIntent().getStringExtra("type");
		// A missing extra becomes "", which shows the regular (non-finals) agenda.
		String type = typeExtra != null ? typeExtra : "";
		
		// Trigger the requested schedule view
		displaySchedule(type);
	}
	
	public void displaySchedule(String type) {
			// Hide progress indicator
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
			
			// Set the content view and surrounding linear layouts
			setContentView(R.layout.student_schedule);		
			LinearLayout rootLayout = (LinearLayout) findViewById(R.id.studentScheduleRoot);
			LinearLayout scheduleLayout = new LinearLayout(this);		
			scheduleLayout.setBackgroundColor(Color.parseColor("#DEDFDE"));
			scheduleLayout.setOrientation(LinearLayout.VERTICAL);
			
			try {
				ObjectCache oc = new ObjectCache(context, this.user);
				_CourseSections section = oc.getCourseSections();
				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				ArrayList<HashMap<String, String>> unscheduled = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> rowData = new HashMap<String, String>();
				
				String today = Utils.getDayOfWeek();
				
				// Parse the JSON data into something adapter friendly
				if (section.Data != null && section.Data.Data != null) {
								
					// Process each row in the schedule
					for (_CourseSection s : section.Data.Data) {
						for (_ClassMeeting cm : s.ClassMeetings) {
							if (cm.DaysOfWeek.length() > 0) {
								
								// Convert daysOfWeek into an array of strings to be parsed
								String[] courseDays = cm.DaysOfWeek.split(""); 
								
								Log.d("Agenda.displaySchedule", "course " + s.SubjectCode + " "
										+ s.CourseNumber + "-" + s.Section);
								Log.d("Agenda.displaySchedule", "course days: " + cm.DaysOfWeek);
								
								// Parse for each day of classes (1. as many days per meeting time
								// 2. as many meetings as exist on each day)
								for (String courseDay : courseDays) {
									// Regular week vs finals week
									if (type.contains("Final")) {
										// The Finals view keeps only final-exam meetings and the
										// regular view drops them, so a meeting appears in exactly
										// one of the two views.
										if (!cm.IsFinal)
											continue;
									} else {
										if (cm.IsFinal)
											continue;
									}
									
									if (courseDay.length() > 0) {
	
										int dayInt = 0; 
										
										Calendar nowCal = Calendar.getInstance();
										
										long startTime = Utils.getMillisFromServerTimestamp(cm.StartDate);
										long endTime = Utils.getMillisFromServerTimestamp(cm.EndDate);
										long todayTime = nowCal.getTimeInMillis();
										
										// Check that today falls between semester 
										// start/end...
										// ...or to simply show finals for the term
										if (!(cm.IsFinal) && 
												(todayTime <= startTime || todayTime >= endTime))
											// If not in range, show the next course...
											continue;
										
										String originalStartTime = cm.StartTime;
										String startTimeStr = originalStartTime != null ? Utils
												.convertCourseTS(originalStartTime) : "";
												
										Integer nowHr = nowCal.get(Calendar.HOUR_OF_DAY);
										Integer nowMin = nowCal.get(Calendar.MINUTE);
										String nowStr = nowHr.toString();
										
										// Builds hour plus zero-padded minutes as one number: 9:05
										// gives "905" and 14:30 gives "1430".
										if (nowMin < 10)
											nowStr += "0" + nowMin.toString();
										else
											nowStr += nowMin.toString();
	
										// Location information is not always returned
										String location = cm.BuildingCode + " " + cm.RoomCode;

										// code below is useful for marking classes in the past...
										// but for display purposes, it'd be better to shade the cell and move on
										int nowTimeInt = 0;
										if (nowStr.length() > 0)
											nowTimeInt = Integer.parseInt(nowStr);
	
										int startTimeInt = 0;
										// Start and end times are parsed as plain integers, e.g.
										// "0900" becomes 900; a non-numeric value throws and the
										// outer catch shows the failover message.
										if (cm.StartTime != null && cm.StartTime.length() > 0)
											startTimeInt = Integer.parseInt(cm.StartTime);
	
										int endTimeInt = 0;
										if (cm.EndTime != null && cm.EndTime.length() > 0)
											endTimeInt = Integer.parseInt(cm.EndTime);
	
										rowData = new HashMap<String, String>();
	
										// Add the current date?
										if (courseDay.contains("M"))
											dayInt = 1;
										else if (courseDay.contains("T"))
											dayInt = 2;
										else if (courseDay.contains("W"))
											dayInt = 3;
										else if (courseDay.contains("R"))
											dayInt = 4;
										else if (courseDay.contains("F"))
											dayInt = 5;
										else if (courseDay.contains("S"))
											dayInt = 6;
										else if (courseDay.contains("U"))
											dayInt = 7;
										
										String daySelected = daysOfWeek[dayInt - 1];
										
										// If today is a course day, label it as such...
										if (courseDay.contains(today) && !type.contains("Final")) {
											daySelected = "TODAY";
										} else {
											if (type.contains("Final")) {
												daySelected += ", " + Utils.formatShortDate(startTime);
											}
											
											daySelected = daySelected.toUpperCase();
										}
										
										rowData.put("date", daySelected);
										// Sort key is the day number followed by the raw start
										// time, e.g. Monday 0900 gives "10900" and Tuesday 0800
										// gives "20800". The comparison is on strings, so rows
										// group by day first and then by start time.
										rowData.put("dayIndex", String.valueOf(dayInt) + cm.StartTime);
										rowData.put("desc", cm.ScheduleDescription);
										rowData.put("time", startTimeStr);
										rowData.put("title", s.CourseTitle);
										rowData.put("course", s.SubjectCode + " " + s.CourseNumber
												+ "-" + s.Section);

										// Check whether the location was supplied
										if (location.length() == 1) location = "Location TBA";
										rowData.put("location", location);
										rowData.put("startTime", cm.StartTime);
										// "crnTerm" is CRN and term code joined by a dot; the
										// click handler stores it for StudentCourse to identify
										// the course.
										rowData.put("crnTerm", s.Crn + "." + s.Term.TermCode);
	
										rows.add(rowData);
									}
								}

							} else {
								// Course is not yet scheduled or occurs at off-hours

								// Exclude finals from the generic scheduled
								if (cm.IsFinal || s.SubjectCode.contains("EXAM"))
									continue;
								
								rowData = new HashMap<String, String>();
								rowData.put("title", s.CourseTitle);
								rowData.put("course", s.SubjectCode + " " + s.CourseNumber + "-"
										+ s.Section);
								rowData.put("crnTerm", s.Crn + "." + s.Term.TermCode);
								rowData.put("desc", s.ScheduleDescription);
								unscheduled.add(rowData);
							}
	
						}
	
					}
				}

				// Sort rows so they are in the right order
				
				Collections.sort(rows, new mapComparator("dayIndex"));
	
				// Convert 10dp to pixels
				int margin = (int) (getResources().getDisplayMetrics().density * 10.0F + 0.5F);
	
				// Setup layout (applicable to most elements)
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
	
				layoutParams.setMargins(margin, 0, margin, 0);
	
				// Setup layout (applicable to date view)
				LayoutParams layoutParamsForDate = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				layoutParamsForDate.setMargins(margin, margin, margin, 0);
	
				// Setup layout parameters for horizontal layout
				LayoutParams toggleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				toggleLayoutParams.setMargins(0, margin, 0, 0);
	
				// Add the view change control
				LinearLayout togglePanel = new LinearLayout(this);
				togglePanel.setOrientation(LinearLayout.HORIZONTAL);
				togglePanel.setLayoutParams(toggleLayoutParams);
				togglePanel.setGravity(Gravity.CENTER);
	
				// setup links
				RadioGroup rg = new RadioGroup(this); // create the RadioGroup
				rg.setGravity(Gravity.CENTER);
				rg.setOrientation(RadioGroup.HORIZONTAL);
				
				SegmentedControlButton prev = new SegmentedControlButton(this); // create the RadioButton
				SegmentedControlButton next = new SegmentedControlButton(this); // create the RadioButton
				SegmentedControlButton week = new SegmentedControlButton(this); // create the RadioButton
	
				// The current view's button is checked and has no handler; only the other buttons
				// get the tag and listener: Days or Finals relaunch this activity with the matching
				// "type" extra, Week opens the grid.
				if (!type.contains("Final")) {
					prev.setText("Days");
					prev.setChecked(true);
			
					next.setText("Finals");
					next.setChecked(false);
					next.setOnClickListener(changeViewHandler);
					next.setTag("Final");
					
					next.setTextColor(Color.parseColor("#2d96cc"));
					
					rg.addView(prev);
					rg.addView(next);
					
				} else {
					next.setText("Finals");
					next.setChecked(true);
					
					prev.setText("Days");
					prev.setChecked(false);
					prev.setOnClickListener(changeViewHandler);
					prev.setTag("Agenda");
					
					prev.setTextColor(Color.parseColor("#2d96cc"));
					
					rg.addView(prev);
					rg.addView(next);
				}
				week.setText("Week");
				week.setOnClickListener(changeViewHandler);
				week.setTag("Grid");
				week.setTextColor(Color.parseColor("#2d96cc"));
				rg.addView(week, 1);
					
				scheduleLayout.addView(togglePanel);
				
				togglePanel.addView(rg); // RadioGroup to RadioButton
				
				Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/futura_dem.otf");
	
				String dayOfWeek = "";
				// Every row gets its own single-item ListView so day headers can sit between rows
				// in one vertical layout.
				for (HashMap<String, String> coursesByDay : rows) {
	
					String date = coursesByDay.get("date");
					
					Log.d("Agenda.displaySchedule", coursesByDay.get("dayIndex"));
	
					// Add header (by day)
					ArrayList<HashMap<String, String>> adapterRows = new ArrayList<HashMap<String, String>>();
	
					ListView innerListView = new ListView(this);
					innerListView.setLayoutParams(layoutParams);
	
					adapterRows.add(coursesByDay);
	
					// Only add the date when a new day group is shown
					if (!dayOfWeek.contains(date)) {
						// Add the date above... the course list
						TextView dayLabel = new TextView(this);
						dayLabel.setText(coursesByDay.get("date"));
						dayLabel.setTypeface(tf);
						dayLabel.setTextColor(Color.parseColor("#686868"));
						dayLabel.setTextSize(14);
						dayLabel.setLayoutParams(layoutParamsForDate);
						
						scheduleLayout.addView(dayLabel);
					}
						
					// Display the day's courses
					String[] from = new String[] {"time", "title", "course", "location", "desc"};
					int[] to = new int[] { R.id.time, R.id.title, R.id.course, R.id.location, R.id.desc };

					// Set the row layout
					int agendaRowLayout = R.layout.courses_agenda_grid_row_no_date;
					
					SimpleAdapter adapter = new SimpleAdapter(this, adapterRows, agendaRowLayout, from, to);
					innerListView.setAdapter(adapter);
	
					// Setup on click actions
					innerListView.setOnItemClickListener(courseClickHandler);
					
					scheduleLayout.addView(innerListView);
					
					dayOfWeek = date;
	
				}
				
				// Unscheduled courses are listed only in the regular view.
				if (!type.contains("Final") && unscheduled.size() > 0) {
					// Add a title for the unscheduled box
					TextView unscheduledHeader = new TextView(this);
					unscheduledHeader.setText("UNSCHEDULED COURSES");
					unscheduledHeader.setTextSize(14);
					unscheduledHeader.setTextColor(Color.parseColor("#686868"));
					unscheduledHeader.setTypeface(tf);
					unscheduledHeader.setLayoutParams(layoutParamsForDate);
					scheduleLayout.addView(unscheduledHeader);
	
					for (HashMap<String, String> coursesByDay : unscheduled) {
						
						ArrayList<HashMap<String, String>> adapterRows = new ArrayList<HashMap<String, String>>();
						ListView innerListView = new ListView(this);
						innerListView.setLayoutParams(layoutParams);
	
						adapterRows.add(coursesByDay);
	
						String[] from = new String[] {"title", "course", "desc"};
						int[] to = new int[] { R.id.title, R.id.course, R.id.desc };
	
						// Set the row layout
						int agendaRowLayout = R.layout.courses_agenda_grid_unscheduled_row;
						
						SimpleAdapter adapter = new SimpleAdapter(this, adapterRows, agendaRowLayout, from, to);
						innerListView.setAdapter(adapter);
						
						// Setup on click actions
						innerListView.setOnItemClickListener(courseClickHandler);
																	
						scheduleLayout.addView(innerListView);
					}
				}
				
				// Final coursework is often delayed... labeling this clearly should be useful 
				if (!type.contains("Final") && rows.size() == 0 && unscheduled.size() == 0) {
					TextView noCourses = makeTv("Schedule information will display once a term has begun");
					scheduleLayout.addView(noCourses);
				} else if (type.contains("Final") && rows.size() == 0) {
					TextView noCourses = makeTv("Finals schedule information isn't yet available or you have no courses with scheduled finals. The finals schedule is published in week 4 of a term.");
					scheduleLayout.addView(noCourses);
				}
					
				rootLayout.addView(scheduleLayout);
	
			} catch (Exception e) {
				Log.e("Agenda.displayCourses", "ERROR: " + e.getMessage());
				failover(FAILOVER_MSG);
			}

			
	}
	
	/**
	 * Builds the full-width white notice used when there is nothing to list, with the same 10dp
	 * margins.
	 */
	private TextView makeTv(String message) {
		// Convert 10dp to pixels
		int margin = (int) (getResources().getDisplayMetrics().density * 10.0F + 0.5F);
	
		// Setup layout (applicable to most elements)
		LayoutParams textLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		textLayoutParams.setMargins(margin, margin, margin, 0);

		TextView noCourses = new TextView(this);
		noCourses.setText(message);
		noCourses.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		noCourses.setPadding(margin, margin, margin, margin);
		noCourses.setBackgroundColor(Color.WHITE);
		noCourses.setLayoutParams(textLayoutParams);
		
		return noCourses;
	}

	/**
	 * Helper to compare course times in preparation for sorting
	 */
	public class mapComparator implements Comparator<Map<String, String>> {
		/**
		 * Name of the map entry that both maps are compared on.
		 */
		private final String key;

		public mapComparator(String key) {
			this.key = key;
		}

		/**
		 * Compares the two values as strings; every row in the agenda list is given a "dayIndex",
		 * so the lookup has a value for those rows.
		 */
		public int compare(Map<String, String> first, Map<String, String> second) {
			// TODO: Null checking, both for maps and values
			String firstValue = first.get(key);
			String secondValue = second.get(key);
			return firstValue.compareTo(secondValue);
		}
	}
}
