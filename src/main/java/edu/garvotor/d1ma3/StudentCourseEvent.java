/*
 * Shows one course event full-screen with no title bar, filling the course_item layout's date,
 * message and title views from the course_event_date, course_event_message and course_event_title
 * extras.
 */
package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class StudentCourseEvent extends Activity {

	public static final String CLASS_NAME = "CourseEvent";
	Context context = this;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must precede setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.course_item);
        
        TextView date = (TextView) findViewById(R.id.date);
        TextView message = (TextView) findViewById(R.id.message);
        TextView title = (TextView) findViewById(R.id.title);
        
        //Get the bundle
        Bundle extras = getIntent().getExtras();
        
        // getExtras returns null for an intent without extras, so callers must supply them.
        date.setText(extras.getString("course_event_date"));
        message.setText(extras.getString("course_event_message"));
        title.setText(extras.getString("course_event_title"));
    }
}
