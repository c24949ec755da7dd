package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._ActiveCourse;
import edu.garvotor.d1ma3.Models._ActiveCourses;
import edu.garvotor.d1ma3.Models._ClassMeeting;
import edu.garvotor.d1ma3.Models._CourseAnnouncement;
import edu.garvotor.d1ma3.Models._CourseCalendarEntry;
import edu.garvotor.d1ma3.Models._CourseData;
import edu.garvotor.d1ma3.Models._CourseSection;
import edu.garvotor.d1ma3.Models._GradebookEntry;
import edu.garvotor.d1ma3.Models._Instructor;
import edu.garvotor.d1ma3.Models._PhonebookEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class StudentCourse extends D1Activity {
	public static final String ACTIVITY_NAME = "Course Info";
	public static final String CLASS_NAME = "StudentCourse";
	public static final String BB_PACKAGE_NAME = "com.blackboard.android.bbstudent";
	public static final String BB_DEEP_LINK = "blackboard://course/##/overview";
	public static final String BB_PLAY_LINK = "market://details?id=";
	private final String FAILOVER_MSG = "Could not load Course Info";
	private final String NO_DATA_MSG = "Could not find Course Info data";
	private Context context = this;
	private int mNavCount = 0;
	private int mNavInitializedCount = 0;
	private int selectedItem;
	private String crnTerm;
	private String _courseTitle;
	private _ClassMeeting[] classEvents;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences settings = getSharedPreferences("d1ma3", 0);
		crnTerm = settings.getString("studentCourse_CrnTerm", "");
		// A section matches when its "Crn.TermCode" text appears inside the stored key with no
		// digit next to it. A null result routes to NO_DATA_MSG below.
		_CourseSection cs = getCourseSection();
		String bbCourseId = "";
		if (cs != null) {
			if (cs.BbCourseId != null) bbCourseId = cs.BbCourseId;
		}
		
		setContentView(R.layout.course_section);
		
		TextView bbTextLink = (TextView) findViewById(R.id.bbTextLink);
		bbTextLink.setVisibility(View.GONE);
		
		final String fontPath = "fonts/futura_dem.otf";
		Typeface font = Typeface.createFromAsset(getAssets(), fontPath);
		
	    setProgressBarIndeterminateVisibility(false);
	    
	    try {
	    	_CourseData lmsData = getLmsCourseData();
	    	if (cs != null) {
	    		//Set labels
	    		TextView notificationLabel = (TextView) findViewById(R.id.notificationLabel);
	    		TextView meetingsLabel = (TextView) findViewById(R.id.meetingsLabel);
	    		TextView instructorLabel = (TextView) findViewById(R.id.instructorLabel);
	    		notificationLabel.setTypeface(font);
	    		meetingsLabel.setTypeface(font);
	    		instructorLabel.setTypeface(font);
	    		
				TextView crn = (TextView) findViewById(R.id.courseNumber);
				TextView ct = (TextView) findViewById(R.id.courseTitle);
				TextView credits = (TextView) findViewById(R.id.credits);
				this._courseTitle = cs.CourseTitle;
				crn.setText(cs.SubjectCode + " " + cs.CourseNumber + "-" + cs.Section);
				ct.setText(_courseTitle);
				credits.setText(cs.CreditHours + " credits");
				
				
				//notifications
				int grades = 0;
				int announcements = 0;
				int events = 0;
				if (lmsData != null) {
					_ActiveCourse ac = getActiveCourse();
					// Only saved courses keep viewed-id lists. Unsaved courses fall to the else
					// branch, which counts every entry as new.
					if (ac != null) { //only display notifications for saved courses
						//announcements
						if (lmsData.Announcements != null && lmsData.Announcements.Data != null) {
							//like distinct(): count each id only once
							ArrayList<Double> entryList = new ArrayList<Double>();
							for (_CourseAnnouncement entry : lmsData.Announcements.Data) {
								boolean exists = false;
								for (Double id : entryList) {
									if (entry.AnnouncementID == id.doubleValue()) {
										exists = true;
										break;
									}
								}
								if (exists) continue;
								entryList.add(Double.valueOf(entry.AnnouncementID));
								boolean isNew = true;
								// An entry counts only if its id is absent from the viewed list.
								// Duplicates were already skipped above, so each id adds at most
								// one.
								for (double nid : ac.ViewedAnnouncements) {
									if (entry.AnnouncementID == nid) {
										isNew = false;
									}
								}
								if (isNew) announcements++;
							}
						}
						//events
						if (lmsData.CalendarEntries != null && lmsData.CalendarEntries.Data != null) {
							ArrayList<Double> entryList = new ArrayList<Double>();
							for (_CourseCalendarEntry entry : lmsData.CalendarEntries.Data) {
								boolean exists = false;
								for (Double id : entryList) {
									if (entry.CalendarEntryID == id.doubleValue()) {
										exists = true;
										break;
									}
								}
								if (exists) continue;
								entryList.add(Double.valueOf(entry.CalendarEntryID));
								boolean isNew = true;
								for (double nid : ac.ViewedEvents) {
									if (entry.CalendarEntryID == nid) {
										isNew = false;
									}
								}
								if (isNew) events++;
							}
						}
						//grades
						if (lmsData.GradebookEntries != null && lmsData.GradebookEntries.Data != null) {
							ArrayList<Double> entryList = new ArrayList<Double>();
							for (_GradebookEntry entry : lmsData.GradebookEntries.Data) {
								boolean exists = false;
								for (Double id : entryList) {							
									if (entry.GradebookEntryID == id.doubleValue()) {
										exists = true;
										break;
									}
								}
								if (exists) continue;
								entryList.add(Double.valueOf(entry.GradebookEntryID));
								boolean isNew = true;
								for (double nid : ac.ViewedGrades) {						
									if (entry.GradebookEntryID == nid) {
										isNew = false;
									}
								}
								if (isNew) grades++;
							}
						}
					} else {
						// These are raw sizes, so repeated ids are counted again here, unlike the
						// de-duplicated counts above.
						if (lmsData.Announcements != null && lmsData.Announcements.Data != null) {
							announcements = lmsData.Announcements.Data.size();
						}
						if (lmsData.CalendarEntries != null && lmsData.CalendarEntries.Data != null) {
							events = lmsData.CalendarEntries.Data.size();
						}
						if (lmsData.GradebookEntries != null && lmsData.GradebookEntries.Data != null) {
							grades = lmsData.GradebookEntries.Data.size();
						}					
					}
				}
				//bind notifications
				TextView tvEvents = (TextView) findViewById(R.id.events);
				TextView tvGrades = (TextView) findViewById(R.id.grades);
				TextView tvAnnouncements = (TextView) findViewById(R.id.announcements);
				if (announcements > 0) {
					// Plural only above one: 1 gives "1 new announcement", 3 gives "3 new
					// announcements".
					tvAnnouncements.setText(announcements + " new announcement" + (announcements > 1 ? "s" : ""));
					tvAnnouncements.setTextColor(Color.parseColor("#2d96cc"));
					tvAnnouncements.setOnClickListener(new View.OnClickListener() {
				         public void onClick(View v) {
				             //open announcements
				        	 v.setBackgroundColor(Color.parseColor("#ccffff"));
				        	 Intent announcementView = new Intent().setClass(context, StudentCourseAnnouncements.class);
				        	 startActivity(announcementView);
				         }
				     });
				} else {
					tvAnnouncements.setVisibility(View.GONE);
				}
				if (events > 0) {
					tvEvents.setText(events + " new event" + (events > 1 ? "s" : ""));
					tvEvents.setTextColor(Color.parseColor("#2d96cc"));
					tvEvents.setOnClickListener(new View.OnClickListener() {
				         public void onClick(View v) {
				             //open events
				        	 v.setBackgroundColor(Color.parseColor("#ccffff"));
				        	 Intent eventView = new Intent().setClass(context, StudentCourseEvents.class);
				        	 startActivity(eventView);
				         }
				     });
				} else {
					tvEvents.setVisibility(View.GONE);
				}
				if (grades > 0) {
					tvGrades.setText(grades + " new grade" + (grades > 1 ? "s" : ""));
					tvGrades.setTextColor(Color.parseColor("#2d96cc"));
					tvGrades.setOnClickListener(new View.OnClickListener() {
				         public void onClick(View v) {
				             //open grades
				        	 v.setBackgroundColor(Color.parseColor("#ccffff"));
				        	 Intent gradeView = new Intent().setClass(context, StudentCourseGrades.class);
				        	 startActivity(gradeView);
				         }
				     });
				} else {
					tvGrades.setVisibility(View.GONE);
				}
				// The section header is hidden only when all three counts are zero.
				if (announcements == 0 && events == 0 && grades == 0) {
					notificationLabel.setVisibility(View.GONE);
				}
				
				
				//meetings
				LinearLayout meetings = (LinearLayout) findViewById(R.id.meetings);
				meetings.setOrientation(LinearLayout.VERTICAL);
				
				Calendar fromCal = Calendar.getInstance();
				
				classEvents = new _ClassMeeting[cs.ClassMeetings != null ? cs.ClassMeetings.length : 0];
				classEvents = cs.ClassMeetings;

				Integer meeting_num = 0;
				if (cs.ClassMeetings != null && cs.ClassMeetings.length > 0) {
					for (_ClassMeeting classMeeting : cs.ClassMeetings) {
						
						// Ended meetings are neither shown nor numbered, so meeting_num counts
						// only listed meetings.
						if ((Utils.isPast(classMeeting.EndDate))) continue;
						
						String daysOfWeek = "";
						// Each day letter becomes its own line: M, T, W, R, F and S map to Mon
						// through Sat, and any other letter becomes Sun. "MW" gives two lines with
						// the same time range.
						for (int i = 0; classMeeting.DaysOfWeek.length() > i; i++) {
							if (classMeeting.DaysOfWeek.length() > 0) daysOfWeek += ((classMeeting.DaysOfWeek.charAt(i) == 'M') ? "Mon" : (classMeeting.DaysOfWeek.charAt(i) == 'T') ? "Tue" : (classMeeting.DaysOfWeek.charAt(i) == 'W') ? "Wed" : (classMeeting.DaysOfWeek.charAt(i) == 'R') ? "Thu" : (classMeeting.DaysOfWeek.charAt(i) == 'F') ? "Fri" : (classMeeting.DaysOfWeek.charAt(i) == 'S') ? "Sat" : "Sun") + " " + (classMeeting.StartTime != null ? Utils.convertCourseTS(classMeeting.StartTime) : "") + "-" + (classMeeting.EndTime != null ? Utils.convertCourseTS(classMeeting.EndTime) : "");
							// Location is appended only when both building and room are non-empty.
							if (classMeeting.RoomCode.length() > 0 && classMeeting.BuildingCode.length() > 0) daysOfWeek += " in " + classMeeting.BuildingCode + " " + classMeeting.RoomCode;
							daysOfWeek += "\n";
						}
						if (daysOfWeek.length() > 0) daysOfWeek = daysOfWeek.substring(0, daysOfWeek.length() - 1); //remove trailing newline
						TextView tvDate = new TextView(this);
						TextView tvTimes = new TextView(this);
						TextView tvAddToCal = new TextView(this);
						String dates = Utils.formatShortDate(classMeeting.StartDate);
						String endDate = Utils.formatShortDate(classMeeting.EndDate);
						// A one-day meeting, such as a final, shows a single date.
						dates += (!dates.equals(endDate)) ? "-" + endDate : ""; //append end date if dates differ
						dates += (classMeeting.IsFinal) ? "\nFINAL EXAM" : "";
						tvDate.setText(dates);
						tvTimes.setText(daysOfWeek);					
						tvTimes.setTextSize(16);
						tvAddToCal.setText("Add this meeting time to Calendar");
						tvAddToCal.setPadding(0, 0, 0, 10);
						tvAddToCal.setTextColor(Color.parseColor("#2d96cc"));
						tvAddToCal.setTextSize(14);
						tvAddToCal.setOnClickListener(addEventHandler);
						// The tag holds this meeting's position among the listed meetings as a
						// string. addEventHandler parses it back with Integer.parseInt, so it must
						// stay numeric text.
						tvAddToCal.setTag(meeting_num.toString());
						
						meetings.addView(tvDate);
						meetings.addView(tvTimes);
						meetings.addView(tvAddToCal);
						
						meeting_num++;
					}
				}
				// If every meeting has ended, both the header and the container are hidden.
				if (meeting_num == 0) {
					meetingsLabel.setVisibility(View.GONE);
					meetings.setVisibility(View.GONE);
				}
				
				//instructor contact info
				TextView instructor = (TextView) findViewById(R.id.instructor);
				instructor.setClickable(true);

				if (cs.Instructors != null) {
					String professors = "";
					for (_Instructor instr : cs.Instructors) {
						for (_PhonebookEntry entry : instr.PhonebookEntries) {
							String professor = entry.vcNameLast + ", " + entry.vcNameFirst;
							// Duplicates are dropped by substring test on the joined text. Names
							// are joined with "; ", and the final two characters are trimmed
							// below.
							if (!professors.contains(professor)) professors += professor + "; ";
						}
					}
					if (professors.length() > 0) {
						professors = professors.substring(0, professors.length() - 2);
						instructor.setTextColor(Color.parseColor("#2d96cc"));
						instructor.setText(professors);
						instructor.setOnClickListener(contactClickedHandler);
					}
				}
				
	    	} else {
	    		// A course section was not found for the stored key.
	    		failover(NO_DATA_MSG);
	    	}
	    } catch (Exception e) {
	    	// Any binding exception replaces the page with FAILOVER_MSG rather than leaving it
	    	// half-built.
	    	Log.e("StudentCourse.onCreate", "ERROR: " + e.getMessage());
	    	failover(FAILOVER_MSG);
	    }
	}
	
	private View.OnClickListener bbLinkHandler = new View.OnClickListener() {
		@Override
	    public void onClick(final View v) {
			final PackageManager pm = context.getPackageManager();
			if (isPackageInstalled(BB_PACKAGE_NAME, pm)) {
				Uri deepLink = Uri.parse(BB_DEEP_LINK.replaceAll("##", v.getTag().toString()));
				final Intent bbAppView = new Intent(Intent.ACTION_VIEW, deepLink);
				startActivity(bbAppView);
			}
			else {
				Uri bbMarketLink = Uri.parse(BB_PLAY_LINK + BB_PACKAGE_NAME);
				final Intent bbMarketView = new Intent(Intent.ACTION_VIEW, bbMarketLink);
				startActivity(bbMarketView);
			}
		}
	};
	
	private View.OnClickListener addEventHandler = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			try {
				// Milliseconds per hour (3,600,000) and per minute (60,000). The products below
				// stay within int for hours up to 23.
				final int CAL_HOUR = 1000 * 60 * 60;
				final int CAL_MINUTE = 1000 * 60;
				
				//iterate through list of classEvents, fetch correct one
				_ClassMeeting currentMeeting;
				int meeting_num = Integer.parseInt((String)v.getTag());

				//iterate through until i is in the right spot to get day/time series
				int i = 0;
				for(_ClassMeeting meeting : classEvents) {
					//past meetings are skipped without advancing i, so i keeps matching the tag
					if (Utils.isPast(meeting.EndDate)) continue;
					if (i != meeting_num) {
						i++;
						continue;
					}				
					currentMeeting = meeting;
					ArrayList<String> rruleDays = new ArrayList<String>();

					Calendar fromCal = Calendar.getInstance();
					Calendar toCal = Calendar.getInstance();
					Calendar endCal = Calendar.getInstance();
					
					long fromDate = Utils.getMillisFromServerTimestamp(meeting.StartDate);
					long toDate = Utils.getMillisFromServerTimestamp(meeting.EndDate);
					
					int currentDate = endCal.get(Calendar.DAY_OF_WEEK);

					fromCal.setTimeInMillis(fromDate);
					toCal.setTimeInMillis(toDate);
					
					int daysOfWeek = 0; //calculate default start day
					// After this loop, rruleDays holds one BYDAY code per letter in order, for
					// example "MWF" gives MO, WE, FR. Any unknown letter becomes SU.
					for (int y = 0; currentMeeting.DaysOfWeek.length() > y; y++) {
						if (currentMeeting.DaysOfWeek.length() > 0) {
							if (currentMeeting.DaysOfWeek.charAt(y) == 'M') {
								rruleDays.add("MO");
								daysOfWeek = Calendar.MONDAY;
							}
							else if (currentMeeting.DaysOfWeek.charAt(y) == 'T') {
								rruleDays.add("TU");
								daysOfWeek = Calendar.TUESDAY;
							}
							else if (currentMeeting.DaysOfWeek.charAt(y) == 'W') {
								rruleDays.add("WE");
								daysOfWeek = Calendar.WEDNESDAY;
							}
							else if (currentMeeting.DaysOfWeek.charAt(y) == 'R') {
								rruleDays.add("TH");
								daysOfWeek = Calendar.THURSDAY;
							}
							else if (currentMeeting.DaysOfWeek.charAt(y) == 'F') {
								rruleDays.add("FR");
								daysOfWeek = Calendar.FRIDAY;
							}
							else if (currentMeeting.DaysOfWeek.charAt(y) == 'S') {
								rruleDays.add("SA");
								daysOfWeek = Calendar.SATURDAY;
							}
							else {
								rruleDays.add("SU");
								daysOfWeek = Calendar.SUNDAY;
							}
						}
					}
					//set default start day
					if (currentMeeting.DaysOfWeek.length() > 1) {
						daysOfWeek = (currentMeeting.DaysOfWeek.charAt(0) == 'M') ? Calendar.MONDAY :
							(currentMeeting.DaysOfWeek.charAt(0) == 'T') ? Calendar.TUESDAY :
								(currentMeeting.DaysOfWeek.charAt(0) == 'W') ? Calendar.WEDNESDAY :
									(currentMeeting.DaysOfWeek.charAt(0) == 'R') ? Calendar.THURSDAY :
										(currentMeeting.DaysOfWeek.charAt(0) == 'F') ? Calendar.FRIDAY :
											(currentMeeting.DaysOfWeek.charAt(0) == 'S') ? Calendar.SATURDAY : Calendar.SUNDAY;
					}

					//adjust the from/to Cals to correct times
					int startTime = Integer.parseInt(currentMeeting.StartTime);
					int endTime = Integer.parseInt(currentMeeting.EndTime);

					//break the times into integer hours and minutes
					int sHour = startTime / 100;
					int sMinute = startTime % 100;
					int eHour = endTime / 100;
					int eMinute = endTime % 100;

					//set the right date and time on the calendar
					int currentDay = currentDate - daysOfWeek;
					int buffer = (sHour >= 12) ? -1 : 0;
					currentDay = -(currentDay);
					currentDay += buffer; //back up one more day for afternoon start times
					endCal.add(Calendar.DATE, currentDay);

					endCal.set(Calendar.HOUR, 0);
					endCal.set(Calendar.MINUTE, 0);
					endCal.add(Calendar.HOUR, sHour);
					endCal.add(Calendar.MINUTE, sMinute);
					if (sHour >= 12) {
						endCal.set(Calendar.AM_PM, Calendar.PM);
					} else {
						endCal.set(Calendar.AM_PM, Calendar.AM);
					}
					toCal.add(Calendar.HOUR, eHour);
					toCal.add(Calendar.MINUTE, eMinute);

					//get room and build strings
					String roomBuild = "";
					if (currentMeeting.RoomCode.length() > 0 && currentMeeting.BuildingCode.length() > 0) roomBuild = currentMeeting.RoomCode + " " + currentMeeting.BuildingCode;

					//get days string
					String days = "";
					// Produces the comma list BYDAY expects, for example "MO,WE,FR".
					for (String day : rruleDays) {
						days += day + ",";
					}
					//trim trailing comma
					if (days.length() > 0) days = days.substring(0, days.length() - 1);

					//set rrule to weekly for length of class
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					String rruleDate = sdf.format(toCal.getTime()); //get end date	
					String rrule = "FREQ=" + "WEEKLY" + ";UNTIL=" + rruleDate + ";BYDAY=" + days;

					//set the duration
					long duration = ((eHour * CAL_HOUR) + (eMinute * CAL_MINUTE)) - ((sHour * CAL_HOUR) + (sMinute * CAL_MINUTE));

					//open the calendar's new event screen
					Intent intent = new Intent(Intent.ACTION_EDIT);
					intent.setData(CalendarContract.Events.CONTENT_URI);
					intent.setType("vnd.android.cursor.item/event");
					intent.putExtra(CalendarContract.Events.EVENT_LOCATION, roomBuild);
					intent.putExtra(CalendarContract.Events.TITLE, _courseTitle);
					// The begin time is the meeting's start date with its clock replaced by
					// StartTime. The end time is begin plus duration, not EndDate.
					fromCal.set(Calendar.HOUR, 0);
					fromCal.set(Calendar.MINUTE, 0);
					fromCal.add(Calendar.HOUR, sHour);
					fromCal.add(Calendar.MINUTE, sMinute);
					if (sHour >= 12) {
						fromCal.set(Calendar.AM_PM, Calendar.PM);
					} else {
						fromCal.set(Calendar.AM_PM, Calendar.AM);
					}
					intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, fromCal.getTimeInMillis());
					intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, fromCal.getTimeInMillis() + (duration));

					// A final is a one-off event with a description, while regular meetings repeat
					// weekly through the end date.
					if (currentMeeting.IsFinal) {
						intent.putExtra(CalendarContract.Events.DESCRIPTION, "FINAL EXAM");
					} else {
						intent.putExtra(CalendarContract.Events.RRULE, rrule);
					}
					// Opens the calendar app's edit screen with these fields prefilled. Nothing is
					// saved until the user confirms there.
					startActivity(intent);
					i++;
				}
			} catch (Exception e) {
				// Parse and calendar failures are logged only, so the tap silently does nothing.
				Log.e("StudentCourse.addEvent", "ERROR: " + e.toString());
			}
		}
	};
	
	private View.OnClickListener contactClickedHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent contactView = new Intent().setClass(context, CourseContact.class);
			startActivity(contactView);
		}
	};
	
	private boolean isPackageInstalled(String packagename, PackageManager pm) {
		try {
			pm.getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	//get active course info
	private _ActiveCourse getActiveCourse() {
		_ActiveCourse course = null;
		try {
			ObjectCache oc = new ObjectCache(context, user);
			_ActiveCourses ac = oc.getActiveCourses();
			if (ac != null) {
				for (_ActiveCourse ak : ac.ActiveCourses) {
					// Same rule as the section lookup, and the first match wins. Any
					// failure inside the cache read is logged and yields null, which callers treat
					// as "not a saved course".
					if (Utils.containsCourseKey(crnTerm, ak.CrnTerm)) {
						course = ak;
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e("StudentCourse.getCourses", "ERROR: " + e.getMessage());
		}
		return course;
	}
	
	//get LMS data
	public _CourseData getLmsCourseData() {
		_CourseData toReturn = null;
		try {
			ObjectCache oc = new ObjectCache(context, user);
			for (_CourseData series : oc.getLmsCourseData().Data) {
				// Returns the first LMS record whose CrnTerm occurs in the stored key. Errors,
				// including a missing cache, are logged and give null, so the page still renders
				// without notifications.
				if (Utils.containsCourseKey(crnTerm, series.CrnTerm)) {
					toReturn = series;
					break;
				}
			}
		} catch (Exception e) {
			Log.e("StudentCourse.getLmsData", "ERROR: " + e.getMessage());
		}
		return toReturn;
	}
	
	//get course section
	public _CourseSection getCourseSection() {
		_CourseSection toReturn = null;
		try {
			ObjectCache oc = new ObjectCache(context, user);
			for (_CourseSection ck : oc.getCourseSections().Data.Data) {
				// Key format is CRN, a dot, then term code. For example, Crn 12345 with TermCode
				// 201415 gives "12345.201415". The first section whose key occurs inside crnTerm
				// wins.
				String _crnTerm = ck.Crn + "." + ck.Term.TermCode;
				if (Utils.containsCourseKey(crnTerm, _crnTerm)) {
					toReturn = ck;
					break;
				}
			}
		} catch (Exception e) {
			Log.e("StudentCourse.getSection", "ERROR: " + e.getMessage());
		}
		return toReturn;
	}
	
	@Override
	public void updatePage(String json) {
		// Replaces the drawer content with the raw JSON text and stops the spinner.
		TextView tv = new TextView(this);
		tv.setText(json);
		mDrawer.setContentView(tv);
		setProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	public void onBackPressed() {
		// Back always opens the course list. super is not called, so the default finish does not
		// happen.
		try {
			Intent backView = new Intent().setClass(this, StudentCourses.class);
			startActivity(backView);
		} catch (Exception e) {
			Log.e("StudentCourse.onBack", "ERROR: " + e.getMessage());
		}
	}
}
