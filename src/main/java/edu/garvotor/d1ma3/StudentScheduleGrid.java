/*
 * Builds a weekly class timetable screen from cached course sections. onCreate logs an analytics
 * event, sets up an action-bar spinner whose entries open sibling screens, then calls
 * displaySchedule. displaySchedule turns each class meeting into one map per meeting day, sorts
 * the maps by day and start time, and places a tappable block for each in the matching day column,
 * sized and scaled by display density. Columns with no blocks are hidden. Tapping a block stores
 * that section's CRN and term in shared preferences and opens the course screen. Any exception
 * while building the grid shows the failover message instead.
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
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import java.util.List;
import java.util.Map;

/**
 * The user object passed to ObjectCache and the failover method are not declared here, so they
 * come from D1Activity or its ancestors.
 */
public class StudentScheduleGrid extends D1Activity {
    public static final String ACTIVITY_NAME = "Schedule Grid";
    public static final String CLASS_NAME = "ScheduleGrid";
    public static final String REQUEST_TYPE = "AUTH_GET";
    private final String FAILOVER_MSG = "Could not load Schedule Grid";
    /**
     * Kept so the anonymous listeners below can pass the activity as a Context, since inside them
     * "this" is the listener.
     */
    private Context context = this;

    /**
     * Both counters start at zero and mNavCount is never changed here, so the guard in the
     * navigation listener is never true and every selection callback is processed.
     */
    private int mNavCount = 0;
    private int mNavInitializedCount = 0;
    /**
     * Index of the spinner entry for this grid. Positions 0, 2 and 3 start other screens, while 1
     * starts nothing, so 1 stands for this screen.
     */
    private int selectedItem;

    // Obtain the FirebaseAnalytics instance.
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs a SELECT_CONTENT event with the screen's string-resource name and content type
        // "image" every time the activity is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.student_schedule_grid_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        //set up the spinner
        SharedPreferences prefs = getSharedPreferences("d1ma3", MODE_PRIVATE);
        // A substring test on the stored roles string: any value containing "faculty" gets the
        // faculty entry list, and a missing value (default "") gets the academic list.
        String roles = prefs.getString("userRoles", "");
        ArrayAdapter<CharSequence> mSpinner;
        if (roles.contains("faculty")) {
            mSpinner = ArrayAdapter.createFromResource(this, R.array.faculty_student_sections, android.R.layout.simple_spinner_dropdown_item);
        } else {
            mSpinner = ArrayAdapter.createFromResource(this, R.array.academic_student_sections, android.R.layout.simple_spinner_dropdown_item);
        }

        // Set before the spinner is attached so the bar opens on this screen's own entry.
        selectedItem = 1;

        final ActionBar actionBar = getActionBar();
        // Use list navigation with the spinner
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Each selection is saved to preferences first and then mapped to a screen, so the index
        // is stored even when no screen is started.
        actionBar.setListNavigationCallbacks(mSpinner,
                new ActionBar.OnNavigationListener() {
                    @Override
                    public boolean onNavigationItemSelected(int position, long itemId) {
                        // Swallows the first mNavCount callbacks, counting them up in
                        // mNavInitializedCount.
                        if (mNavInitializedCount < mNavCount) {
                            mNavInitializedCount++;
                            return true;
                        }
                        selectedItem = position;
                        SharedPreferences prefs = getSharedPreferences("d1ma3", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("studentAcademics_selectedItem", position);
                        // commit writes synchronously, so the saved index is on disk before any
                        // new activity is started.
                        editor.commit();
                        // Position 1, and any position above 3, falls through without starting
                        // anything, which leaves the user on this grid.
                        if (position == 0) {
                            //list of courses
                            Intent j = new Intent().setClass(context, StudentCourses.class);
                            startActivity(j);
                        } else if (position == 2) {
                            //GPA
                            Intent j = new Intent().setClass(context, GPA.class);
                            startActivity(j);
                        } else if (position == 3) {
                            //instructor
                            Intent j = new Intent().setClass(context, InstructorCourses.class);
                            startActivity(j);
                        }

                        return true;
                    }
                });

        // Any callback this causes for position 1 only saves the index, because position 1 starts
        // no screen.
        actionBar.setSelectedNavigationItem(selectedItem);

        // Builds the content view. It runs only once per creation, so the grid reflects the cache
        // and clock at that moment.
        displaySchedule();
    }

    // Builds the weekly schedule grid from the course sections.
    public void displaySchedule() {
        // Hides the title-bar progress indicator before the new layout replaces the content.
        setProgressBarIndeterminateVisibility(Boolean.FALSE);

        //Create a new page
        setContentView(R.layout.academic_schedule_grid);
        // Everything from reading the cache to hiding empty columns is inside this try. A null
        // field, an unparsable time or a missing view therefore replaces the grid with the
        // failover message rather than leaving a half-built one.
        try {
            //get the schedule data
            ObjectCache cache = new ObjectCache(context, user);
            // Reads the sections from the local object cache for the current user, with no network
            // request in this method.
            _CourseSections schedule = cache.getCourseSections();

            // Holds one map per (meeting, day letter) pair. A meeting on "MWF" contributes three
            // maps.
            List<Map<String, String>> courses = new ArrayList<Map<String, String>>();
            Map<String, String> course = new HashMap<String, String>();

            int intDayOfWeek = Utils.getIntDayOfWeek();
            String today = Utils.getDayOfWeek();

            // If either level of Data is null, courses stays empty and every day column is hidden
            // below.
            if (schedule.Data != null && schedule.Data.Data != null) {
                for (_CourseSection section : schedule.Data.Data) {
                    // ClassMeetings and DaysOfWeek are used without null checks, so a null in
                    // either throws and sends the screen to failover.
                    for (_ClassMeeting meeting : section.ClassMeetings) {
                        Log.d("ScheduleGrid.displayCoursesData", (section.SubjectCode + "; days: " + meeting.DaysOfWeek));
                        // A meeting with an empty day string has no weekday, so it is skipped.
                        if (meeting.DaysOfWeek.length() > 0) {
                            //fill in weekdata using meeting timedata
                            String[] splitDays = meeting.DaysOfWeek.split("");
                            for (String days : splitDays) {
                                if (days.length() > 0) {
                                    //Get the current date
                                    //check if it is finals week
                                    Calendar c = Calendar.getInstance();
                                    // Both dates are converted to epoch milliseconds so they can
                                    // be compared with the device clock.
                                    long startDateMillis = Utils.getMillisFromServerTimestamp(meeting.StartDate);
                                    long endDateMillis = Utils.getMillisFromServerTimestamp(meeting.EndDate);
                                    long todayMillis = c.getTimeInMillis();
                                    boolean isFinalWeek = false;
                                    // 86400000 * 7 is 604800000 ms, or seven days, and still fits
                                    // in an int. A final therefore counts as this week's only if
                                    // it starts later than now but less than seven days from now.
                                    // Example: a final three days ahead qualifies; one ten days
                                    // ahead does not.
                                    if (meeting.IsFinal && (startDateMillis > todayMillis) && (startDateMillis - (86400000 * 7)) < (todayMillis)) {
                                        isFinalWeek = true;
                                    }

                                    // For a regular meeting this reduces to "now is strictly
                                    // between its start and end dates". For a final it reduces to
                                    // isFinalWeek. So regular meetings outside their term and
                                    // finals outside their week produce no map.
                                    if ((!meeting.IsFinal || isFinalWeek) && (meeting.IsFinal || (todayMillis > startDateMillis && todayMillis < endDateMillis))) {
                                        //if it is also after the start date and before end date
                                        String meetingStartTime = "";
                                        if (meeting.StartTime != null) {
                                            // The converted strings are later read as "h:mm"
                                            // followed by a or p, e.g. "9:30a". When the raw time
                                            // is null they stay "" and the split below throws.
                                            meetingStartTime = Utils.convertCourseTS(meeting.StartTime);
                                        }
                                        String meetingEndTime = "";
                                        if (meeting.EndTime != null) {
                                            meetingEndTime = Utils.convertCourseTS(meeting.EndTime);
                                        }


                                        // Builds the current time as an unpadded HHMM string. For
                                        // example, 9:05 becomes "905" and 14:30 becomes "1430".
                                        Integer cHour = c.get(Calendar.HOUR_OF_DAY);
                                        Integer cMinute = c.get(Calendar.MINUTE);
                                        String now24 = "";
                                        if (cMinute < 10) {
                                            now24 = cHour.toString() + "0" + cMinute.toString();
                                        } else {
                                            now24 = cHour.toString() + cMinute.toString();
                                        }

                                        Integer convertedTime = 0;
                                        if (now24.length() > 0) {
                                            convertedTime = Integer.parseInt(now24);
                                        }

                                        Integer startTimeTS = 0;
                                        // StartTime and EndTime are read here even when null was
                                        // allowed above, so a null time throws. The raw times are
                                        // digit strings, e.g. "0930" parses to 930.
                                        if (meeting.StartTime.length() > 0) {
                                            startTimeTS = Integer.parseInt(meeting.StartTime);
                                        }

                                        Integer endTimeTS = 0;
                                        if (meeting.EndTime.length() > 0) {
                                            endTimeTS = Integer.parseInt(meeting.EndTime);
                                        }

                                        Map<String, String> daymap = new HashMap<String, String>();
                                        // Day letters map to 1 to 7 (R is Thursday, U Sunday). Any other
                                        // letter gives 0, and daysOfWeek[-1] below throws, sending
                                        // the whole grid to failover.
                                        if (days.contains("M")) {
                                            intDayOfWeek = 1;
                                        } else if (days.contains("T")) {
                                            intDayOfWeek = 2;
                                        } else if (days.contains("W")) {
                                            intDayOfWeek = 3;
                                        } else if (days.contains("R")) {
                                            intDayOfWeek = 4;
                                        } else if (days.contains("F")) {
                                            intDayOfWeek = 5;
                                        } else if (days.contains("S")) {
                                            intDayOfWeek = 6;
                                        } else if (days.contains("U")) {
                                            intDayOfWeek = 7;
                                        } else {
                                            intDayOfWeek = 0;
                                        }
                                            // Compared with contains against the single day
                                            // letter, so isToday is "true" only for the map whose
                                            // letter contains the string returned by
                                            // Utils.getDayOfWeek.
                                            if (days.contains(today)) {
                                                daymap.put("isToday", "true");
                                            } else {
                                                daymap.put("isToday", "false");
                                            }

                                        // daysOfWeek runs Monday to Sunday, so the 1-to-7 number
                                        // minus one indexes it. For example, "R" gives 4, which
                                        // maps to "THURSDAY".
                                        daymap.put("date", daysOfWeek[intDayOfWeek - 1]);
                                        // Sort key for mapComparator. "1-0930" sorts before
                                        // "1-1300" and "2-0800" because strings compare character
                                        // by character. Order within a day follows start time only
                                        // when the raw times have the same width.
                                        daymap.put("dayIndex", String.valueOf(intDayOfWeek) + "-" + meeting.StartTime);
                                        daymap.put("meetingStartTime", meetingStartTime);
                                        daymap.put("meetingEndTime", meetingEndTime);
                                        daymap.put("title", section.CourseTitle);
                                        daymap.put("subjectCode", section.SubjectCode);
                                        // Shown on the block's second line, e.g. number "101" and
                                        // section "02" give "101-02".
                                        daymap.put("courseNumber", section.CourseNumber + "-" + section.Section);
                                        daymap.put("startTime", meeting.StartTime);
                                        //calculate crn term
                                        daymap.put("crnTerm", section.Crn + "." + section.Term.TermCode);


                                    // Added only inside the date-window test, so out-of-window
                                    // meetings never reach the grid.
                                    courses.add(daymap);
                                    }

                                }
                            }
                        }
                    }
                }
            }

            //use the sort method and sort based on timestamp
            Collections.sort(courses, new mapComparator("dayIndex"));

            //get the fonts
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

            //find the relative layout elements
            RelativeLayout monday = (RelativeLayout) findViewById(R.id.mondayEvents);
            // Each weekday has an events RelativeLayout and a header TextView in
            // academic_schedule_grid. A missing id gives null and the first call on it throws to
            // failover.
            RelativeLayout tuesday = (RelativeLayout) findViewById(R.id.tuesdayEvents);
            RelativeLayout wednesday = (RelativeLayout) findViewById(R.id.wednesdayEvents);
            RelativeLayout thursday = (RelativeLayout) findViewById(R.id.thursdayEvents);
            RelativeLayout friday = (RelativeLayout) findViewById(R.id.fridayEvents);
            RelativeLayout saturday = (RelativeLayout) findViewById(R.id.saturdayEvents);
            RelativeLayout sunday = (RelativeLayout) findViewById(R.id.sundayEvents);

            //find the headers for each day
            TextView mondayHeader = (TextView) findViewById(R.id.mondayHeader);
            TextView tuesdayHeader = (TextView) findViewById(R.id.tuesdayHeader);
            TextView wednesdayHeader = (TextView) findViewById(R.id.wednesdayHeader);
            TextView thursdayHeader = (TextView) findViewById(R.id.thursdayHeader);
            TextView fridayHeader = (TextView) findViewById(R.id.fridayHeader);
            TextView saturdayHeader = (TextView) findViewById(R.id.saturdayHeader);
            TextView sundayHeader = (TextView) findViewById(R.id.sundayHeader);

            // The header typeface comes from the futura_dem.otf asset loaded just above.
            mondayHeader.setTypeface(font);
            tuesdayHeader.setTypeface(font);
            wednesdayHeader.setTypeface(font);
            thursdayHeader.setTypeface(font);
            fridayHeader.setTypeface(font);
            saturdayHeader.setTypeface(font);
            sundayHeader.setTypeface(font);

            //create and style the buttons that toggle between agenda and grid views
            final SegmentedControlButton day = new SegmentedControlButton(this);
            // Days and Finals both route through changeViewHandler, which reads the tag set on
            // each. Week is checked and has no listener because it stands for this screen.
            day.setText("Days");
            day.setChecked(false);
            day.setOnClickListener(changeViewHandler);
            day.setTag("Agenda");

            final SegmentedControlButton week = new SegmentedControlButton(this);
            week.setText("Week");
            week.setChecked(true);

            final SegmentedControlButton finals = new SegmentedControlButton(this);
            finals.setText("Finals");
            finals.setChecked(false);
            finals.setOnClickListener(changeViewHandler);
            finals.setTag("Final");

            RadioGroup buttons = (RadioGroup) findViewById(R.id.scb);
            // Buttons are added in display order: Days, Week, Finals.
            buttons.addView(day);
            buttons.addView(week);
            buttons.addView(finals);

            //helper variables
            int maxHeight = 0;

            //indicate if any events occurred in a day of the week
            boolean sundayHasEvents = false;
            // A column is hidden after the loop unless at least one block was placed in it.
            boolean mondayHasEvents = false;
            boolean tuesdayHasEvents = false;
            boolean wednesdayHasEvents = false;
            boolean thursdayHasEvents = false;
            boolean fridayHasEvents = false;
            boolean saturdayHasEvents = false;

            //split the start and end time into an array of hour and minutes
            for (Map<String, String> schoolwork : courses) {

                String[] startArray = null;
                // "9:30a" splits into "9" and "30a", and the suffix letter is then stripped. A
                // time with no colon leaves one element, so index 1 throws and the grid fails
                // over.
                startArray = schoolwork.get("meetingStartTime").split(":");
                startArray[1] = startArray[1].replace("p", "");
                startArray[1] = startArray[1].replace("a", "");
                Integer startHour = Integer.parseInt(startArray[0]);
                Integer startMin = Integer.parseInt(startArray[1]);
                //calculate start time in minutes
                Integer startOfDay = 0;
                //account for 12pm edge case
                if (!(schoolwork.get("meetingStartTime").contains("p") && startHour == 12)) {
                    // Converts to 24-hour: "1:15p" gives hour 13 and "12:00p" stays 12. An "a"
                    // time keeps its hour as written, including 12.
                    if (schoolwork.get("meetingStartTime").contains("p")) {
                        startHour = startHour + 12;
                    }
                }
                String[] endArray = null;
                endArray = schoolwork.get("meetingEndTime").split(":");
                endArray[1] = endArray[1].replace("p", "");
                endArray[1] = endArray[1].replace("a", "");
                // The end time is parsed the same way, so "10:45a" gives hour 10 and minute 45.
                Integer endHour = Integer.parseInt(endArray[0]);
                Integer endMin = Integer.parseInt(endArray[1]);
                Integer endOfDay = 0;
                if (!(schoolwork.get("meetingEndTime").contains("p") && endHour == 12)) {
                    if (schoolwork.get("meetingEndTime").contains("p")) {
                        endHour = endHour + 12;
                    }
                }
                //need to account for hour offset, 8 hours * 60 includes blank space for the first 8 hours of the day
                startOfDay = ((startHour * 60) + startMin) - (60 * 8);
                endOfDay = ((endHour * 60) + endMin) - (60 * 8);
                if (endOfDay > maxHeight) {
                    maxHeight = endOfDay;
                }

                //calculate the height as the end minute minus start minute
                Integer height = endOfDay - startOfDay;

                //set variables used to build the course view
                String text = schoolwork.get("subjectCode") + "\n" + schoolwork.get("courseNumber");
                // Each grid minute is one dp. Multiplying by density and adding 0.5 rounds to
                // pixels, e.g. a start of 90 at density 2.0 gives 180 px.
                float scale = getResources().getDisplayMetrics().density;
                // minHeight and maxHeight2 are the block's top and bottom in pixels. They bound
                // the current-time test below.
                int minHeight = (int) (startOfDay * scale + 0.5f);
                int maxHeight2 = (int) (endOfDay * scale + 0.5f);
                // A 1 dp margin, which leaves a gap on each side of the block inside its column.
                int horizontalMargin = (int) (1 * scale + 0.5f);

                final TextView textView = new TextView(this);
                textView.setText(text);
                textView.setTextColor(Color.parseColor("#2d96cc"));
                textView.setTextSize(10);
                textView.setGravity(Gravity.CENTER);
                // The height in pixels is the duration in minutes times density. For example, 9:30
                // to 10:45 is 75 min, which gives 150 px at density 2.0.
                textView.setHeight((int) (height * scale + 0.5f));
                textView.setTypeface(null, Typeface.BOLD);
                textView.setBackgroundColor(Color.parseColor("#f2f2f2"));
                // clickHandler reads this tag to know which section was tapped.
                textView.setTag( schoolwork.get("crnTerm"));
                textView.setClickable(true);
                textView.setOnClickListener(clickHandler);

                //set the parameters of the object to use with setLayoutParams
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Only the top margin positions a block. All blocks in a column share one
                // RelativeLayout, so meetings that overlap in time are drawn over each other.
                param.setMargins(horizontalMargin, minHeight, horizontalMargin, 0);

                //get the day
                String currentDate = schoolwork.get("date");

                //position of the current-time line
                int thisHeight = (int) (Utils.getCurrentTimeHeight() * scale + 0.5f);

                // A 5 px bar marks the current time in today's column. It is created for every
                // entry but attached only when the entry is today, so each of today's blocks adds
                // its own bar at the same height.
                RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                View v = new View(this);
                v.setBackgroundColor(0xff2d96cc);
                vParams.height = 5;
                // Alpha 145 of 255 makes the bar partly transparent over the blocks beneath it.
                v.getBackground().setAlpha(145);
                vParams.setMargins(0, thisHeight, 0, 0);

                // The column is chosen by the full day name stored in "date". Only today's entries
                // darken the header, add the time bar, and highlight a block when the bar lies
                // strictly inside it, e.g. bar 200 px inside 180–330 px.
                if (currentDate.contains("SUNDAY")) {
                    sundayHasEvents = true;
                    //set the layout to use the layout parameters
                    sunday.addView(textView, param);
                    if (schoolwork.get("isToday").contains("true")) {
                        sundayHeader.setTextColor(Color.BLACK);
                        sunday.addView(v, vParams);
                        if (thisHeight > minHeight && thisHeight < maxHeight2) {
                            textView.setBackgroundResource(R.drawable.active_border);
                        }
                    }
                } else if (currentDate.contains("MONDAY")) {
                    mondayHasEvents = true;
                    //set the layout to use the layout parameters
                    monday.addView(textView, param);
                    if (schoolwork.get("isToday").contains("true")) {
                        mondayHeader.setTextColor(Color.BLACK);
                        monday.addView(v, vParams);
                        if (thisHeight > minHeight && thisHeight < maxHeight2) {
                            textView.setBackgroundResource(R.drawable.active_border);
                        }
                    }
                } else if (currentDate.contains("TUESDAY")) {
                    tuesdayHasEvents = true;
                    //set the layout to use the layout parameters
                    tuesday.addView(textView, param);
                    if (schoolwork.get("isToday").contains("true")) {
                        tuesdayHeader.setTextColor(Color.BLACK);
                        tuesday.addView(v, vParams);
                        if (thisHeight > minHeight && thisHeight < maxHeight2) {
                            textView.setBackgroundResource(R.drawable.active_border);
                        }
                    }
                } else if (currentDate.contains("WEDNESDAY")) {
                    wednesdayHasEvents = true;
                    //set the layout to use the layout parameters
                    wednesday.addView(textView, param);
                    if (schoolwork.get("isToday").contains("true")) {
                        wednesdayHeader.setTextColor(Color.BLACK);
                        wednesday.addView(v, vParams);
                        if (thisHeight > minHeight && thisHeight < maxHeight2) {
                            textView.setBackgroundResource(R.drawable.active_border);
                        }
                    }
                } else if (currentDate.contains("THURSDAY")) {
                    thursdayHasEvents = true;
                    //set the layout to use the layout parameters
                    thursday.addView(textView, param);
                    if (schoolwork.get("isToday").contains("true")) {
                        thursdayHeader.setTextColor(Color.BLACK);
                        thursday.addView(v, vParams);
                        if (thisHeight > minHeight && thisHeight < maxHeight2) {
                            textView.setBackgroundResource(R.drawable.active_border);
                        }
                    }
                } else if (currentDate.contains("FRIDAY")) {
                    fridayHasEvents = true;
                    //set the layout to use the layout parameters
                    friday.addView(textView, param);
                    if (schoolwork.get("isToday").contains("true")) {
                        fridayHeader.setTextColor(Color.BLACK);
                        friday.addView(v, vParams);
                        if (thisHeight > minHeight && thisHeight < maxHeight2) {
                            textView.setBackgroundResource(R.drawable.active_border);
                        }
                    }
                } else if (currentDate.contains("SATURDAY")) {
                    saturdayHasEvents = true;
                    //set the layout to use the layout parameters
                    saturday.addView(textView, param);
                    if (schoolwork.get("isToday").contains("true")) {
                        saturdayHeader.setTextColor(Color.BLACK);
                        saturday.addView(v, vParams);
                        if (thisHeight > minHeight && thisHeight < maxHeight2) {
                            // In the Saturday column the current block is marked with a solid
                            // background colour rather than the border drawable used in the other
                            // six columns.
                            textView.setBackgroundColor(Color.parseColor("#ffc600"));
                        }
                    }
                }
            }

            // An empty day loses its events column, its header and its separator together, so
            // remaining days close the gap.
            if (!sundayHasEvents) {
                sunday.setVisibility(View.GONE);
                sundayHeader.setVisibility(View.GONE);
                findViewById(R.id.sundaySeparator).setVisibility(View.GONE);
            }
            if (!mondayHasEvents) {
                monday.setVisibility(View.GONE);
                mondayHeader.setVisibility(View.GONE);
                findViewById(R.id.mondaySeparator).setVisibility(View.GONE);
            }
            if (!tuesdayHasEvents) {
                tuesday.setVisibility(View.GONE);
                tuesdayHeader.setVisibility(View.GONE);
                findViewById(R.id.tuesdaySeparator).setVisibility(View.GONE);
            }
            if (!wednesdayHasEvents) {
                wednesday.setVisibility(View.GONE);
                wednesdayHeader.setVisibility(View.GONE);
                findViewById(R.id.wednesdaySeparator).setVisibility(View.GONE);
            }
            if (!thursdayHasEvents) {
                thursday.setVisibility(View.GONE);
                thursdayHeader.setVisibility(View.GONE);
                findViewById(R.id.thursdaySeparator).setVisibility(View.GONE);
            }
            // The Friday separator is hidden whether or not Friday has events, and is shown again
            // only if Saturday has events. For example, if Friday and Saturday both have events,
            // the separator ends up visible.
            if (!fridayHasEvents) {
                friday.setVisibility(View.GONE);
                fridayHeader.setVisibility(View.GONE);
                findViewById(R.id.fridaySeparator).setVisibility(View.GONE);
            } else {
                findViewById(R.id.fridaySeparator).setVisibility(View.GONE);
            }
            if (!saturdayHasEvents) {
                saturday.setVisibility(View.GONE);
                saturdayHeader.setVisibility(View.GONE);
            } else {
                findViewById(R.id.fridaySeparator).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // The exception message is logged before the failover message replaces the screen.
            Log.e("ScheduleGrid.displaySch", "ERROR: " + e.getMessage());

            failover(FAILOVER_MSG);
        }
    }

    //used to toggle between agenda and grid views
    final private View.OnClickListener changeViewHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the Days ("Agenda") and Finals ("Final") buttons are given this listener. Both
            // open StudentSchedule and pass the mode in the "type" extra.
            Object tag = v.getTag();
            Intent i = null;
            if (tag.equals("Agenda")) {
                i = new Intent().setClass(context, StudentSchedule.class);
                i.putExtra("type","Agenda");
            } else if (tag.equals("Final")) {
                i = new Intent().setClass(context, StudentSchedule.class);
                i.putExtra("type","Final");
            }
            startActivity(i);
        }
    };

    //used to set the background color of a button to blue and then navigate to course info when the button is clicked
    final private View.OnClickListener clickHandler = new View.OnClickListener() {
        // The block is tinted with a translucent colour as tap feedback. The chosen CRN and term
        // are committed before StudentCourse starts.
        public void onClick(View v) {
            v.setBackgroundColor(Color.parseColor("#6633b5e5"));
            Object tag = v.getTag();
            //store the CRN_TERM of the course the has been selected
            SharedPreferences prefs = getSharedPreferences("d1ma3", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("studentCourse_CrnTerm", tag.toString());
            editor.commit();
            Intent i = new Intent().setClass(context, StudentCourse.class);
            startActivity(i);
        }
    };

    //helper class for sorting the map collection and compares
    public class mapComparator implements Comparator<Map<String, String>> {
        /**
         * Name of the map entry to compare, here "dayIndex".
         */
        private final String key;

        public mapComparator(String key) {
            this.key = key;
        }

        /**
         * Plain String.compareTo, so order is character by character. A map missing the key yields
         * null and throws during the sort.
         */
        public int compare(Map<String, String> first, Map<String, String> second) {
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            return firstValue.compareTo(secondValue);
        }
    }

    //make an array of days of the week
    String[] daysOfWeek = {
            "MONDAY",
            "TUESDAY",
            "WEDNESDAY",
            "THURSDAY",
            "FRIDAY",
            "SATURDAY",
            "SUNDAY"
    };

}
