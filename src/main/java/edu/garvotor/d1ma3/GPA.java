/*
 * Shows a student's GPA, broken down by level, term and course, and hosts the list navigation that
 * switches to the other academic screens. onCreate logs an analytics event, builds the navigation
 * spinner and calls loadGrades. loadGrades reads a Kryo-serialized _Grades from a per-user file.
 * If that copy is missing or expired, makeApiCall requests fresh data, and the JSON that comes
 * back reaches updatePage(String). There deserializeGrades parses and re-caches it, and
 * updatePage(_Grades) draws it. The mRequestStarted flag set by makeApiCall tells loadGrades
 * whether to keep the progress spinner showing after it draws cached data.
 */
package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._GpaGrades;
import edu.garvotor.d1ma3.Models._GpaTerm;
import edu.garvotor.d1ma3.Models._Grades;
import edu.garvotor.d1ma3.Models._Levels;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.Calendar;

public class GPA extends D1Activity {

    public static final String CLASS_NAME = "GPA";
    public static final String REQUEST_TYPE = "AUTH_GET";
    /**
     * FAILOVER_MSG is shown when building the page throws an exception. NO_DATA_MSG is shown when
     * the grades are null or contain no levels.
     */
    private final String FAILOVER_MSG = "Could not load GPA";
    private final String NO_DATA_MSG = "Could not find any GPA data";
    private Context context = this;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * While mNavInitializedCount is below mNavCount, the listener counts the callback and ignores
     * it. Both start at 0, and with mNavCount left at 0 no callback is skipped.
     */
    private int mNavCount = 0;
    private int mNavInitializedCount = 0;
    /**
     * Index of the highlighted navigation entry. onCreate selects 2 for this screen, and the
     * listener has no branch that starts an activity for 2.
     */
    private int selectedItem;
    /**
     * True only after makeApiCall has actually started a request. It is set back to false when no
     * connected network is found.
     */
    private boolean mRequestStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.gpa_en));
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        ArrayAdapter<CharSequence> mSpinnerAdapter;

        // Any role string containing "faculty" loads the faculty_student_sections array; every
        // other value, including the empty default, loads academic_student_sections. Index 3 in
        // the listener opens InstructorCourses.
        SharedPreferences settings = getSharedPreferences("d1ma3", 0);
        String r = settings.getString("userRoles", "");

        if (r.contains("faculty")) {
            mSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.faculty_student_sections, android.R.layout.simple_spinner_dropdown_item);
        } else {
            mSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.academic_student_sections, android.R.layout.simple_spinner_dropdown_item);
        }

        // Set before the callbacks are attached, so setSelectedNavigationItem below highlights
        // this screen's entry.
        selectedItem = 2;

        android.app.ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        bar.setListNavigationCallbacks(mSpinnerAdapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int i, long id) {

                // Every callback that is not skipped stores its index under
                // studentAcademics_selectedItem and then may start another screen.
                if (mNavInitializedCount < mNavCount) {
                    mNavInitializedCount++;
                } else {
                    selectedItem = i;
                    SharedPreferences.Editor editor = getSharedPreferences("d1ma3", 0).edit();
                    // commit writes synchronously, so the saved index is on disk before the next
                    // activity is started.
                    editor.putInt("studentAcademics_selectedItem", i);
                    editor.commit();

                    // Index 2 matches no branch, so choosing it only saves the index and stays on
                    // this screen.
                    if (i == 0) { // Academic Courses

                        Intent intent = new Intent().setClass(context, StudentCourses.class);
                        startActivity(intent);

                    } else if (i == 1) { // Academic Schedule

                        Intent intent = new Intent().setClass(context, StudentSchedule.class);
                        startActivity(intent);

                    } else if (i == 3) { // Faculty

                        Intent intent = new Intent().setClass(context, InstructorCourses.class);
                        startActivity(intent);

                    }
                }
                return true;
            }
        });
        // A programmatic selection can itself fire the listener. For index 2 that only stores the
        // value.
        bar.setSelectedNavigationItem(selectedItem);

        loadGrades();
    }

    public void loadGrades() {

        // Fetch Grades from cache
        _Grades mGrades = getGrades();

        // If there is data in Grades
        if (mGrades != null) {

            // read the cache policy from R.string.news_cache_policy
            String policy = getString(R.string.news_cache_policy);
            // The cache lifetime comes from the news_cache_policy string resource, parsed as an
            // integer. A non-numeric value throws NumberFormatException out of loadGrades, because
            // nothing here catches it.
            int millis = Integer.parseInt(policy);

            // Determine if the cache is expired (based upon the cache policy value above)
            boolean expired = Utils.isCacheExpired(mGrades.LastRefreshed, millis);

            // if the grades are expired, go out to the API and refresh
            if (expired) {
                // The stale cached grades are still drawn right after the request starts, so the
                // screen is filled while the refresh is pending.
                makeApiCall();
                updatePage(mGrades);
                // updatePage always ends by hiding the spinner. It is turned back on here only
                // when makeApiCall really started a request.
                if (mRequestStarted) {
                    setProgressBarIndeterminateVisibility(Boolean.TRUE);
                }
            } else {
                // otherwise, generate content with the object from cache
                updatePage(mGrades);
            }

        }
        // otherwise, go out to the API and fetch likely the first object for the user
        else {
            // With no readable cache, for example on first run, nothing is drawn until the request
            // answers or failover runs.
            makeApiCall();
        }
    }

    /**
     * Reads the cached _Grades from the path built from the files directory, the inherited user
     * field and the grades string resource. deserializeGrades writes to the same path. Any
     * failure, including a missing file, is logged and returns null, which makes loadGrades go to
     * the network.
     */
    public _Grades getGrades() {

        Kryo kryo = new Kryo();
        String filename = this.getFilesDir() + "/" + user + "_" + getResources().getString(R.string.grades);
        _Grades mGrades = null;
        Input input = null;

        try {

            input = new Input(new FileInputStream(filename));
            mGrades = kryo.readObject(input, _Grades.class);

        } catch (Exception e) {
            Log.e(CLASS_NAME + ".getGrades", "ERROR: " + e.toString());
        } finally {
            // Closing in finally releases the stream whether the read succeeded or threw.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    Log.e(CLASS_NAME + ".getGrades", "ERROR: " + e.toString());
                }
            }
        }

        return mGrades;
    }

    /**
     * Rebuilds the whole screen from a _Grades object. For each level it adds a title and an hours
     * line. For each term it adds a title, an hours line and a table of grade rows. Any exception
     * is logged and reported through failover(FAILOVER_MSG).
     */
    public void updatePage(_Grades mGrades) {

        try {

            if (mGrades != null) {

                if (mGrades.levels.length > 0) {

                    // The layout is only inflated when at least one level exists. An empty level
                    // array goes straight to failover(NO_DATA_MSG) instead.
                    setContentView(R.layout.gpa);

                    LinearLayout gpaRoot = (LinearLayout) findViewById(R.id.gpaRoot);

                    // the container to hold Grades
                    LinearLayout gradesContainer = new LinearLayout(this);
                    gradesContainer.setBackgroundColor(Color.parseColor("#DEDFDE"));
                    gradesContainer.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    containerParam.setMargins(20, 20, 20, 0);


                    // loop through each level; each level holds a list of terms
                    for (_Levels level : mGrades.levels) {

                        // the container to hold level details
                        LinearLayout.LayoutParams levelDetailParam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        levelDetailParam.setMargins(20, 0, 20, 0);

                        // the container to hold level title
                        LinearLayout.LayoutParams levelTitleParam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        levelTitleParam.setMargins(20, 20, 20, 0);

                        // the container to hold level gpa
                        LinearLayout.LayoutParams levelGpaParam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        levelGpaParam.setMargins(20, 20, 0, 0);


                        // the textView to hold the gpa and description of the Level
                        TextView levelTitle = new TextView(this);
                        // Pads the GPA string to two decimals based on its length: "3" becomes
                        // "3.00" and "3.5" becomes "3.50". A four-character value such as "3.25"
                        // is left unchanged. A null gpa throws, and the catch below handles it.
                        String strLevelGPA = level.level.gpa.gpa;
                        if (strLevelGPA.length() == 1) {
                            strLevelGPA = strLevelGPA + ".00";
                        } else if (strLevelGPA.length() == 3) {
                            strLevelGPA = strLevelGPA + "0";
                        }
                        levelTitle.setText(strLevelGPA + "  " + level.level.description);
                        levelTitle.setTextSize(20);
                        levelTitle.setTextColor(Color.BLACK);
                        levelTitle.setLayoutParams(levelTitleParam);
                        levelTitle.setBackgroundColor(Color.WHITE);
                        levelTitle.setPadding(20, 0, 20, 0);

                        // the textview to hold the hours earned for the level
                        TextView fullYear = new TextView(this);
                        fullYear.setText(level.level.gpa.hoursEarned + " Credit hours earned of " +
                                level.level.gpa.hoursAttempted + " attempted");
                        fullYear.setTextSize(14);
                        fullYear.setTextColor(Color.parseColor("#686868"));
                        fullYear.setLayoutParams(levelDetailParam);
                        fullYear.setBackgroundColor(Color.WHITE);
                        fullYear.setPadding(20, 0, 20, 20);

                        // add the level title and hours to the gradesContainer
                        gradesContainer.addView(levelTitle);
                        gradesContainer.addView(fullYear);

                        // create parameters for the containers to hold the term gpa/details & grades
                        // these will be applied to each level
                        LinearLayout.LayoutParams termContainerParam;
                        TextView termTitle;

                        int termSize = level.terms.size();
                        // Terms are counted from 1 so that termNumber == termSize marks the last term of
                        // the level.
                        int termNumber = 1;

                        for (_GpaTerm t : level.terms) {

                            // the textView to hold the title of the Term
                            termTitle = new TextView(this);

                            // Uses the same length-based padding as the level GPA, so "2" shows as
                            // "2.00" and "2.7" as "2.70".
                            String strTermGPA = t.termGpa.gpa;
                            if (strTermGPA.length() == 1) {
                                strTermGPA = strTermGPA + ".00";
                            } else if (strTermGPA.length() == 3) {
                                strTermGPA = strTermGPA + "0";
                            }
                            termTitle.setText(strTermGPA + "  " + t.description);
                            termTitle.setTextSize(16);
                            termTitle.setTextColor(Color.BLACK);
                            // Term titles reuse levelTitleParam. One LayoutParams object is shared
                            // by every title in this level, so changing it affects them all.
                            termTitle.setLayoutParams(levelTitleParam);
                            termTitle.setBackgroundColor(Color.WHITE);
                            termTitle.setPadding(20, 20, 20, 0);

                            // the textView to hold the hours attempted vs hours earned for the term
                            TextView termEarnedNumbers = new TextView(this);
                            termEarnedNumbers.setText(t.termGpa.hoursEarned + " Credit hours earned of " +
                                    t.termGpa.hoursAttempted + " attempted");
                            termEarnedNumbers.setTextSize(13);
                            termEarnedNumbers.setTextColor(Color.parseColor("#686868"));
                            termEarnedNumbers.setBackgroundColor(Color.WHITE);
                            termEarnedNumbers.setPadding(20, 0, 20, 20);
                            termEarnedNumbers.setLayoutParams(levelDetailParam);

                            // add the term title & details to the gradesContainer
                            gradesContainer.addView(termTitle);
                            gradesContainer.addView(termEarnedNumbers);

                            // generate the term container
                            // this will hold the grades for the term
                            // with appropriate margin added to bottom for the last term
                            TableLayout termContainer = new TableLayout(this);
                            // A new LayoutParams object is made for each term so that margins can
                            // differ. With three terms, only the third (termNumber 3 equals
                            // termSize 3) gets the 20-pixel bottom margin.
                            termContainerParam = new TableLayout.LayoutParams();
                            if (termSize == termNumber) {
                                termContainerParam.setMargins(20, 0, 20, 20);
                            } else {
                                termContainerParam.setMargins(20, 0, 20, 0);
                            }
                            termContainer.setBackgroundColor(Color.WHITE);

                            // LIST OF GRADES FOR THE TERM
                            int rowNumber = 1;
                            int gradeCount = t.grades.length;
                            for (_GpaGrades g : t.grades) {

                                TableRow row = new TableRow(this);

                                // textview to hold the grade for the course
                                TextView grades = new TextView(this);
                                // Pads the grade into its column with two leading spaces. One
                                // character gets four trailing spaces ("A" becomes "  A    "), and
                                // two characters get two ("B+" becomes "  B+  "). Longer grades
                                // get no trailing padding.
                                String letterGrade = "  " + g.letterGrade;
                                if (g.letterGrade.length() == 1) {
                                    letterGrade = letterGrade + "    ";
                                } else if (g.letterGrade.length() == 2) {
                                    letterGrade = letterGrade + "  ";
                                }
                                grades.setText(letterGrade);
                                grades.setTextColor(Color.BLACK);
                                grades.setTextSize(13);

                                // textview to hold the name of the course
                                TextView course = new TextView(this);
                                // Joins subject and course with no separator, then a dash and
                                // g.seq.
                                course.setText("     " + g.subject + g.course + "-" + g.seq);
                                course.setTextSize(13);

                                // textview to hold the title of the course
                                TextView courseTitle = new TextView(this);
                                courseTitle.setText("     " + g.courseTitle);
                                courseTitle.setTextColor(Color.parseColor("#686868"));
                                courseTitle.setTextSize(13);

                                row.addView(grades);
                                row.addView(course);
                                row.addView(courseTitle);

                                termContainer.addView(row);

                                // Padding is reset on every row, so the last row's value wins. A
                                // term with grades ends with 20 pixels of bottom padding, while a
                                // term with no grades keeps the table's default padding.
                                if (gradeCount == rowNumber) {
                                    termContainer.setPadding(20, 0, 20, 20);
                                } else {
                                    termContainer.setPadding(20, 0, 20, 0);
                                }
                                rowNumber++;

                            } // END LIST OF GRADES FOR THE TERM


                            // add list of grades for term to the gradesContainer
                            gradesContainer.addView(termContainer, termContainerParam);


                            termNumber++;

                        } // END TERMS


                    } // END LEVELS

                    // The container is attached only after every level is built. If an exception
                    // occurs part-way, gpaRoot never receives a partially built container.
                    gpaRoot.addView(gradesContainer);

                } else {
                    failover(NO_DATA_MSG);
                }

            } else {
                failover(NO_DATA_MSG);
            }

        } catch (Exception e) {
            Log.e(CLASS_NAME + ".updatePage", "ERROR: " + e.toString());
            failover(FAILOVER_MSG);
        }

        // This sits outside the try, so the spinner is hidden after success, no data, or an error
        // alike. loadGrades turns it back on when a refresh is still running.
        setProgressBarIndeterminateVisibility(Boolean.FALSE);
    }

    @Override
    public void updatePage(String text) {
        // Parses, caches and draws the JSON. If deserializeGrades returns null, the page shows
        // NO_DATA_MSG.
        updatePage(deserializeGrades(text));
    }

    /**
     * Parses the JSON with Gson and stamps LastRefreshed with the current time so later loadGrades
     * calls can judge its age. It then writes the object with Kryo to the file getGrades reads. If
     * parsing throws, the empty _Grades created first is returned. If Gson yields null, setting
     * LastRefreshed throws and null is returned. A failed write is only logged.
     */
    public _Grades deserializeGrades(String text) {

        _Grades r = new _Grades();
        Output output = null;

        try {
            Type type = new TypeToken<_Grades>() {
            }.getType();
            r = new Gson().fromJson(text, type);

            // add "LastRefreshed" to the _Grades object
            r.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_Grades.class);

            String filename = this.getFilesDir() + "/" + user + "_" + getResources().getString(R.string.grades);
            // FileOutputStream truncates the file, so each successful response replaces the
            // previous cached copy.
            output = new Output(new FileOutputStream(filename));
            kryo.writeObject(output, r);

        } catch (Exception e) {
            Log.e(CLASS_NAME + ".deserializeGrades", "ERROR: " + e.toString());
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    Log.e(CLASS_NAME + ".deserializeGrades", "ERROR: " + e.toString());
                }
            }
        }

        return r;

    }

    /**
     * Starts the grades request only when the active network is in the CONNECTED state. The URL is
     * the API base resource followed by the grades URI resource. With no connection, it hides the
     * spinner, clears mRequestStarted and shows the network failover message.
     */
    protected void makeApiCall() {

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            String url = getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_Grades_URI);
            new AuthGetRequest().execute(url);
            mRequestStarted = true;
            setProgressBarIndeterminateVisibility(Boolean.TRUE);
        } else {
            mRequestStarted = false;
            setProgressBarIndeterminateVisibility(Boolean.FALSE);
            failover(getResources().getString(R.string.failover_network));
        }

    }


}
