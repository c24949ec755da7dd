/*
 * Shows an instructor the students registered in one course, lets them email all of those
 * students, and opens one student's contact screen on a tap. onCreate reads the course key
 * ("crn.term") and the course name from the "d1ma3" preferences. loadStudentRegistrations then
 * chooses between a Kryo cache file kept per user and course and a fresh request through
 * AuthGetRequest. A fresh cache is drawn at once, a stale one is drawn while a refresh runs, and a
 * missing one waits for the request. The response arrives in updatePage(String), which parses it
 * with Gson, rewrites the cache and draws the list, so both paths end in
 * updatePage(_StudentRegistrations).
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.InstructorCourseAdapter;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._StudentRegistration;
import edu.garvotor.d1ma3.Models._StudentRegistrations;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Calendar;

public class InstructorCourse extends D1Activity
{
    //vars
    public static final String REQUEST_TYPE = "AUTH_GET";
    public static final String CLASS_NAME = "InstrCourse";
    public static final String ACTIVITY_NAME = "Instructor Course";
    private final String FAILOVER_MSG = "Could not load Instructor Course";
    private final String NO_DATA_MSG = "Could not find Instructor Course data";
    /**
     * Kept so the anonymous click listener can pass this activity as the Intent's context.
     */
    Context c = this;

    //fields
    ListView list;
    /**
     * Filled by updatePage with one address per registration and handed to the email Intent as its
     * BCC list; it stays null until a non-empty roster has been drawn.
     */
    String[] emailAddresses;
    /**
     * Course key read from preferences: makeApiCall takes the CRN from the part before the dot and
     * the term code from the part after it, and the key also names the cache file.
     */
    private String selectedCourse;
    private String courseName;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences("d1ma3",Context.MODE_PRIVATE);
        selectedCourse = settings.getString("instructorCourse_CrnTerm", "");
        courseName = settings.getString("instructorCourse_CourseName", "");

        // No layout is set here; the screen gets its content view only once updatePage has data to
        // show.
        loadStudentRegistrations();
    }

    public _StudentRegistrations getStudentRegistrations()
    {
        Kryo kryo = new Kryo();
        // The path joins the files directory, the user, the course key and a resource suffix, so
        // each user and course get their own file; deserializeStudentRegistrations builds the same
        // path to write it.
        String fileToSearch = getFilesDir() + "/" + user + "_" + selectedCourse + "_" + getResources().getString(R.string.student_registrations);
        _StudentRegistrations studentRegistrations = null;
        Input input = null;

        try
        {
            input = new Input(new FileInputStream(fileToSearch));
            // Any read error, including a file that does not exist yet, is logged and leaves the
            // result null, which loadStudentRegistrations treats as having no cache.
            studentRegistrations = kryo.readObject(input, _StudentRegistrations.class);
        }
        catch(Exception e)
        {
            Log.e("InstrCourse.getRegs", "ERROR: " + e.toString());
        }
        finally
        {
            // Closing in finally releases the file even when readObject throws.
            if (input != null)
                input.close();
        }

        return studentRegistrations;
    }

    public void loadStudentRegistrations()
    {
        _StudentRegistrations studentRegistrations = getStudentRegistrations();

        // Without a cache there is nothing to draw yet, so the else branch only starts the request
        // and the screen stays empty until the response arrives.
        if (studentRegistrations != null)
        {
            // The cache lifetime comes from a string resource in milliseconds, so that resource
            // must parse as an int or this throws.
            int cacheLifetimeMs =Integer.parseInt(getString(R.string.student_courses_cache_policy));
            boolean cacheExpired = Utils.isCacheExpired(studentRegistrations.LastRefreshed, cacheLifetimeMs);

            if (cacheExpired)
            {
                //call the API to update it in the background
                makeApiCall();

                //refresh the page
                updatePage(studentRegistrations);
                // makeApiCall turned the progress indicator on and updatePage just turned it off,
                // so it is switched back on here while a connected refresh is still running.
                NetworkInfo networkinfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                setProgressBarIndeterminateVisibility(networkinfo != null && networkinfo.getState() == NetworkInfo.State.CONNECTED);
            }
            else
                updatePage(studentRegistrations);
        }
        else
            makeApiCall();
    }

    public void makeApiCall()
    {
        //go get the data!
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Example: the course key "4021.77" gives the request URL with {TERMCODE} replaced by 77
        // and {CRN} by 4021.
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();

        // test for connection
        if (networkinfo != null && networkinfo.getState() == NetworkInfo.State.CONNECTED)
        {
            //get the new cache
            new AuthGetRequest().execute(
                (getResources().getString(R.string.API_duapp4) + getResources().getString(R.string.API_StudentRegistrations_URI))
                    .replace("{TERMCODE}", selectedCourse.split("\\.")[1])
                    .replace("{CRN}", selectedCourse.split("\\.")[0])
            );

            setProgressBarIndeterminateVisibility(true);
        }
        else
        {
            setProgressBarIndeterminateVisibility(false);
            failover(this.getResources().getString(R.string.failover_network));
        }
    }

    /**
     * Parses the response into a new registrations object stamped with the current time, then
     * writes it to the per-user, per-course cache file that getStudentRegistrations reads. The
     * object is returned even when parsing or writing fails, so updatePage decides from its Data
     * what to show.
     */
    private _StudentRegistrations deserializeStudentRegistrations(String json)
    {
        _StudentRegistrations studentRegistrations = new _StudentRegistrations();
        FileOutputStream fos = null;
        try
        {
            Type collectionType = new TypeToken<_StudentRegistration[]>()
            {}.getType();

            // The service returns a bare JSON array, so it is parsed as _StudentRegistration[]
            // through the TypeToken and then wrapped.
            studentRegistrations.Data = new Gson().fromJson(json, collectionType);
            // Utils.isCacheExpired later compares this timestamp against the cache lifetime.
            studentRegistrations.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_StudentRegistrations.class);

            String fileToSave = getFilesDir() + "/" + user + "_" + selectedCourse + "_" + getResources().getString(R.string.student_registrations);
            fos = new FileOutputStream(fileToSave);
            Output output = new Output(fos);
            kryo.writeObject(output, studentRegistrations);
            // Closing the Output flushes its buffer to the file; the stream is closed again in
            // finally in case writing threw first.
            output.close();
        }
        catch(Exception e)
        {
            Log.e("InstrCourse.deserialize", "ERROR: " + e.toString());
        }
        finally
        {
            if (fos != null)
            {
                try { fos.close(); } catch (Exception ignored) {}
            }
        }

        return studentRegistrations;
    }

    @Override
    /**
     * This gets called upon successful API call.
     */
    public void updatePage(String json)
    {
        // Freshly fetched data replaces whatever was drawn from the cache, because updatePage
        // redraws the whole layout.
        _StudentRegistrations studentRegistrations = deserializeStudentRegistrations(json);
        updatePage(studentRegistrations);
    }

    public void updatePage(_StudentRegistrations studentRegistrations)
    {
        // The indicator is hidden first because every path below ends the load, with either a list
        // or a failover message.
        setProgressBarIndeterminateVisibility(false);

        try
        {
            // Null Data means nothing usable was parsed; an empty array is handled below and ends
            // in the same no-data message.
            if (studentRegistrations.Data != null)
            {
                //make sure the custom title is visible
                int customTitleId = Resources.getSystem().getIdentifier("action_bar_title","id", "android");
                TextView customTitle = ((TextView)getWindow().findViewById(customTitleId));
                customTitle.setText(courseName);

                // change the view
                setContentView(R.layout.instr_course);

                TextView tv = (TextView) findViewById(R.id.sendEmailBtn);

                if(studentRegistrations.Data.length > 0)
                {
                    // find the listview
                    list = (ListView) findViewById(R.id.students);

                    InstructorCourseAdapter ica = new InstructorCourseAdapter(this, Arrays.asList(studentRegistrations.Data));
                    list.setAdapter(ica);
                    list.setDividerHeight(0);
                    list.setDivider(null);

                    // add an onClickHandler for this list
                    list.setOnItemClickListener(studentClickedHandler);

                    // grab all the email addresses to bcc
                    String emails = "";
                    for (_StudentRegistration reg : studentRegistrations.Data)
                    {
                        emails += reg.EmailAddress + ",";
                    }
                    // Each address is followed by a comma, then the last comma is cut and the
                    // string is split back apart; for example "a@x,b@y," becomes "a@x,b@y" and
                    // then a two-element array.
                    emailAddresses = emails.substring(0, emails.length() - 1).split(",");
                }
                else
                {
                    View vw = (View) findViewById(R.id.separator);
                    // With no students, the email button and its separator are hidden because
                    // there is no one to write to.
                    tv.setVisibility(View.GONE);
                    vw.setVisibility(View.GONE);
                    failover("Could not find Instructor Course data");
                }
            }
            else
                failover("Could not find Instructor Course data");
        }
        catch(Exception e)
        {
            Log.e("InstrCourse.updatePage", "ERROR: " + e.toString());
            // Any error while drawing, such as a view that is not found, falls back to the
            // load-failure message.
            failover("Could not load Instructor Course");
        }
    }

    // send an email with all the students bcc'ed
    public void emailStudents(View btn)
    {
        try
        {
            // prepare the email intent
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            // The students go in BCC so none of them sees the others' addresses, and the To field
            // carries the user's own address built from the user name.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { user + "@college.example" });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, selectedCourse + " message");
            emailIntent.putExtra(android.content.Intent.EXTRA_BCC, emailAddresses);

            // launch the intent
            startActivity(emailIntent);
        }
        catch(Exception e)
        {
            // If no app can handle the send Intent, startActivity throws and the error is only
            // logged.
            Log.e("InstrCourse.email", "ERROR: " + e.toString());
        }
    }

    /**
     * The tapped row's position is stored under "instructorCourse_selectedStudentIndex" before the
     * student contact screen opens, so the choice travels through preferences rather than through
     * the Intent.
     */
    private AdapterView.OnItemClickListener studentClickedHandler = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id)
        {
            SharedPreferences.Editor editor = getSharedPreferences("d1ma3",Context.MODE_PRIVATE).edit();
            editor.putInt("instructorCourse_selectedStudentIndex", position);
            // commit writes synchronously, so the index is saved before the next activity starts.
            editor.commit();
            Intent i = new Intent().setClass(InstructorCourse.this.c, InstructorCourseStudentContact.class);
            startActivity(i);
        }

    };

    /**
     * Back opens the course list screen instead of simply finishing this one.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            // launch the main
            Intent i = new Intent().setClass(this, InstructorCourses.class);
            startActivity(i);
        }
        catch(Exception e)
        {
            Log.e("InstrCourse.onBack", "ERROR: " + e.toString());
        }
    }

    @Override public void onDestroy()
    {
        // the list only exists once student data has been shown
        if (list != null)
            list.setAdapter(null);
        super.onDestroy();
    }

}
