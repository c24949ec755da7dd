package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class StudentCourseAnnouncement extends Activity {
	public static final String CLASS_NAME = "Announcement";
	Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.course_item);
		
		TextView date = (TextView) findViewById(R.id.date);
		TextView message = (TextView) findViewById(R.id.message);
		TextView title = (TextView) findViewById(R.id.title);
		
		// The caller must supply these three extra keys. A missing key shows empty text.
		Bundle extras = getIntent().getExtras();
		
		date.setText(extras.getString("course_item_date"));
		message.setText(extras.getString("course_item_message"));
		title.setText(extras.getString("course_item_title"));
	}
}
