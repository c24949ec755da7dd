/*
 * Shows the announcements of one course, whose key is read from shared preferences, as a scrolling
 * column of date headings and single-row lists, newest first, and records each shown announcement
 * as viewed. onCreate reads the key, sets up action-bar list navigation to the sibling course
 * screens, then calls displayAnnouncements. That method takes the viewed-state record from
 * returnActiveCourses and the announcements from getAnnouncements, which reads a Kryo-serialized
 * cache file for the user, and writes the record back through ObjectCache. Tapping a row opens
 * StudentCourseAnnouncement with that row's date, message and title. An empty result or a load
 * error ends in failover with a message.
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
import edu.garvotor.d1ma3.Models._CourseAnnouncement;
import edu.garvotor.d1ma3.Models._CourseData;
import edu.garvotor.d1ma3.Models._CourseSection;
import edu.garvotor.d1ma3.Models._LmsCourseData;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * This is the StudentCourseAnnouncements Activity class.
 */
public class StudentCourseAnnouncements extends D1Activity {
    /**
     * Shown through failover when loading throws; NO_DATA_MSG covers a null or empty announcement
     * list.
     */
    private final String FAILOVER_MSG = "Could not load Student Course Announcements";
    private final String NO_DATA_MSG = "Could not find any Student Course Announcements";
    private Context context = this;
    /**
     * The navigation callback swallows its first mNavCount calls; with this at 0, none are
     * swallowed.
     */
    private int mNavCount = 0;
    private int mNavInitializedCount = 0;
    /**
     * Course key from the "studentCourse_CrnTerm" preference, "" when unset; it selects the cached
     * course data and the viewed-state entry.
     */
    private String crnTerm;
    public static final String BB_PACKAGE_NAME = "com.blackboard.android.bbstudent";
    public static final String BB_DEEP_LINK = "blackboard://course/##/announcement";
    public static final String BB_PLAY_LINK = "market://details?id=";
    /**
     * Navigation position of this screen; 3 is the entry that starts no other activity.
     */
    private int selectedItem;
    public static final String ACTIVITY_NAME = "Student Course Announcements";
    public static final String CLASS_NAME = "CourseAnnoun";

    /**
     * onCreate lifecycle method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = context.getSharedPreferences("d1ma3", 0);
        crnTerm = settings.getString("studentCourse_CrnTerm","");

        // Must be set before setSelectedNavigationItem below so the action bar opens on this
        // screen's entry.
        selectedItem = 3;
        ArrayAdapter adapter = ArrayAdapter.createFromResource(
                this, R.array.academic_student_course_sections,
                android.R.layout.simple_spinner_dropdown_item);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long itemId) {
                if(mNavInitializedCount < mNavCount){
                    mNavInitializedCount++;
                } else {
                    // Positions 0 to 2 open the other course screens; position 3, this one, only
                    // saves the choice.
                    selectedItem = position;

                    //Store most recently selected item
                    SharedPreferences settings = getSharedPreferences("d1ma3", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    // Saved for the other course screens to restore the last chosen section.
                    editor.putInt("studentCourse_selectedItem", position);
                    editor.commit();

                    Intent intent;
                    if (position == 0) {
                        intent = new Intent().setClass(context, StudentCourse.class);
                        startActivity(intent);
                    } else if (position == 1) {
                        intent = new Intent().setClass(context, StudentCourseEvents.class);
                        startActivity(intent);
                    } else if (position == 2) {
                        intent = new Intent().setClass(context, StudentCourseGrades.class);
                        startActivity(intent);
                    }
                }
                return true;
            }
        });
        // This also fires the navigation callback with position 3, which saves the choice but
        // starts nothing.
        actionBar.setSelectedNavigationItem(selectedItem);

        displayAnnouncements();
    }

    /**
     * Returns the first cached section whose "Crn.TermCode" text occurs inside crnTerm, so a key
     * containing "12345.X" matches Crn 12345 with TermCode X; returns null if none match or the
     * cache read throws.
     */
    public _CourseSection getCourseSection(){
        try{
            ObjectCache cache = new ObjectCache(context,user);

            for(_CourseSection cs : cache.getCourseSections().Data.Data){
                String crnTermCode = cs.Crn + "." + cs.Term.TermCode;

                if(crnTerm.contains(crnTermCode)){
                    return cs;
                }
            }
        } catch(Exception ex){
            Log.e(CLASS_NAME+".getSection","ERROR: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Returns the cached viewed-state record, handing it to Utils.createActiveCourse with crnTerm
     * when no record is cached or none of its entries has this exact key, so displayAnnouncements
     * can look up an entry for crnTerm.
     */
    private _ActiveCourses returnActiveCourses(){
        ObjectCache cache = new ObjectCache(context, user);
        _ActiveCourses activeCourses = cache.getActiveCourses();
        if(activeCourses == null){
            activeCourses = Utils.createActiveCourse(Utils.createActiveCourses(),crnTerm);
        } else{
            boolean isFound = false;
            for(_ActiveCourse ac : activeCourses.ActiveCourses){
                if(ac.CrnTerm.equals(crnTerm)){
                    isFound = true;
                }
            }
            if(!isFound){
                activeCourses = Utils.createActiveCourse(activeCourses, crnTerm);
            }
        }
        return activeCourses;
    }

    private void displayAnnouncements() {
        // Turns off the title-bar progress spinner before the synchronous load.
        setProgressBarIndeterminateVisibility(Boolean.FALSE);
        try {

            _ActiveCourses activeCourses = returnActiveCourses();

            ArrayList<_CourseAnnouncement> announcements = getAnnouncements();

            if (announcements != null && announcements.size() > 0) {
                // Layout params for the ListViews and date TextViews
                final int px10dp = (int) (10 * this.getResources().getDisplayMetrics().density + 0.5f);
                LinearLayout.LayoutParams lpFill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpFill.setMargins(px10dp, 0, px10dp, 0);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp2.setMargins(px10dp, px10dp, px10dp, 0);

                ScrollView scrollView = new ScrollView(this);
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                // Formatted date of the previous announcement; a new heading is added only when
                // the next date does not contain it.
                String lastDate = "";
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

                // IDs of announcements already shown
                ArrayList<Double> ids = new ArrayList<Double>();

                // sort by date, newest first
                Collections.sort(announcements, new Comparator<_CourseAnnouncement>()
                {
                    public int compare(_CourseAnnouncement item1, _CourseAnnouncement item2)
                    {
                        Long millis1 = Utils.getMillisFromServerTimestamp(item1.Published);
                        Long millis2 = Utils.getMillisFromServerTimestamp(item2.Published);
                        // Arguments swapped for descending order: published at 2000 ms sorts ahead
                        // of 1000 ms.
                        return Long.valueOf(millis2).compareTo(millis1);
                    }
                });

                // Skip duplicate announcements
                itemIteration:
                for(_CourseAnnouncement announcement : announcements){
                    // A match jumps to the next announcement, so a repeated ID gets no row and is
                    // not marked twice.
                    for(Double id : ids){
                        if(announcement.AnnouncementID == id){
                            continue itemIteration;
                        }
                    }

                    ids.add(announcement.AnnouncementID);

                    boolean isFound = false;

                    // Only the entry whose CrnTerm equals crnTerm exactly gets the ID added, and
                    // only if not already in its ViewedAnnouncements.
                    for(int i=0; i < activeCourses.ActiveCourses.size(); i++){
                        if(activeCourses.ActiveCourses.get(i).CrnTerm.equals(crnTerm)){
                            // Mark announcement as viewed
                            for(int j=0; j < activeCourses.ActiveCourses.get(i).ViewedAnnouncements.size(); j++){
                                if(activeCourses.ActiveCourses.get(i).ViewedAnnouncements.get(j) == announcement.AnnouncementID){
                                    isFound = true;
                                    break;
                                }
                            }
                            if(!isFound){
                                activeCourses.ActiveCourses.get(i).ViewedAnnouncements.add(announcement.AnnouncementID);
                            }
                        }
                    }
                    // consolidate with file
                    ObjectCache announcementCache = new ObjectCache(context, user);
                    // Rewrites the whole record after each announcement, so the stored copy holds
                    // every ID marked so far.
                    announcementCache.storeActiveCourses(activeCourses);

                    TextView textView = new TextView(this);

                    HashMap<String, String> item = new HashMap<String, String>();
                    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
                    // Each announcement gets its own one-item adapter and ListView; clickHandler
                    // reads the row's map back from it by position.
                    SimpleAdapter sa = new SimpleAdapter(this, items,
                            R.layout.course_item_single_row_link, new String[] {"title"},
                            new int[] {R.id.title});

                    String date = Utils.formatDate(announcement.Published);

                    // The first pass has lastDate "", which every string contains, so the length
                    // check is what forces the first heading.
                    if(!date.contains(lastDate) || lastDate.length() == 0){
                        textView.setTypeface(tf);
                        textView.setLayoutParams(lp2);
                        if(Utils.isToday(announcement.Published)){
                            date = "TODAY";
                        } else {
                            // Drops the last six characters of the formatted date for the heading;
                            // without a heading, the row keeps the full formatted date, with a
                            // heading, the trimmed text or "TODAY".
                            date = date.substring(0, date.length() - 6);
                        }
                        textView.setText(date.toUpperCase());
                        textView.setTextColor(Color.parseColor("#686868"));
                        textView.setTextSize(14);
                        linearLayout.addView(textView);
                    }

                    ListView listView = new ListView(this);
                    listView.setLayoutParams(lpFill);
                    item.put("date",date);
                    item.put("message", Utils.stripChars(announcement.Message));
                    item.put("title", Utils.stripChars(announcement.Title));
                    items.add(item);
                    listView.setAdapter(sa);

                    listView.setOnItemClickListener(clickHandler);

                    linearLayout.addView(listView);

                    // Stores the untrimmed formatted date so the next comparison uses the same
                    // format.
                    lastDate = Utils.formatDate(announcement.Published);
                }
                scrollView.addView(linearLayout);

                // Set the content view to the layout which includes the list
                setContentView(scrollView);

            } else {
                failover(NO_DATA_MSG);
            }
        } catch (Exception ex) {
            Log.e(CLASS_NAME, "ERROR: " + ex.getMessage());
            failover(FAILOVER_MSG);
        }
    }

    /**
     * Deserializes the user's LMS cache file, named filesDir/user_ plus the lms_course_data
     * string, and returns the announcements of the first course whose key matches crnTerm via
     * Utils.containsCourseKey. Returns null when the file is missing or unreadable, no course
     * matches, or the course has no announcement data.
     */
    private ArrayList<_CourseAnnouncement> getAnnouncements(){
        Kryo kryo = new Kryo();

        String lmsCourseDataCacheFile = getFilesDir() + "/" + user
                + "_" + getResources().getString(R.string.lms_course_data);
        try {
            Input input = new Input(new FileInputStream(lmsCourseDataCacheFile));
            _LmsCourseData lmsCourseData;
            try {
                lmsCourseData = kryo.readObject(input, _LmsCourseData.class);
            } finally {
                // Closed in finally so a failed read still releases the file stream.
                input.close();
            }

            _CourseData courseData = null;

            for(_CourseData cd : lmsCourseData.Data){
                if(Utils.containsCourseKey(crnTerm, cd.CrnTerm)){
                    courseData = cd;
                    break;
                }
            }
            if(courseData != null){
                if(courseData.Announcements != null && courseData.Announcements.Data != null){
                    return courseData.Announcements.Data;
                }
            }
        } catch (Exception ex) {
            Log.e(CLASS_NAME + ".getCourses", "ERROR: " + ex.getMessage());
        }

        return null;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package not installed, so reaching the
     * return means it is present.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private View.OnClickListener bbLinkHandler = new View.OnClickListener()  {
        @Override
        public void onClick(View view) {
            PackageManager pm = context.getPackageManager();
            if(isPackageInstalled(BB_PACKAGE_NAME, pm)){
                Uri uri = Uri.parse(BB_DEEP_LINK.replaceAll("##", view.getTag().toString()));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri); //Intent.ACTION_VIEW trigger by the deeplink
                startActivity(intent);
            } else {
                Uri uri = Uri.parse(BB_PLAY_LINK + BB_PACKAGE_NAME);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    };

    private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Tinted before launching as visual feedback on the tapped row.
                view.setBackgroundColor(Color.parseColor("#ccffff"));
                HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
                // The extras keys here must match the ones StudentCourseAnnouncement reads.
                Intent intent = new Intent().setClass(context, StudentCourseAnnouncement.class);

                //Create the parameters to be passed to the StudentCourseAnnouncement activity
                intent.putExtra("course_item_date", item.get("date"));
                intent.putExtra("course_item_message", item.get("message"));
                intent.putExtra("course_item_title", item.get("title"));

                //This will start the Activity with the intent parameters
                startActivity(intent);
            } catch (Exception ex){
                Log.e("CourseAnnoun.click","ERROR: "+ex.getMessage());
            }
        }
    };

    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent().setClass(this, StudentCourse.class);
            startActivity(intent);
        } catch(Exception ex) {
            Log.e("CourseAnnoun.onBack","ERROR: "+ex.getMessage());
        }
    }

}
