/*
 * Shows one student's contact card for an instructor's course and lets the instructor save that
 * student to the device contacts. onCreate sets up an action-bar list that jumps to the sibling
 * Grades, Track and Advising screens. It then reads the course key and student index from the
 * "d1ma3" preferences, loads the cached registrations through getData and renders the matching
 * student. Rendering fills _name, _email and _jobTitle, which addToContactsClickHandler reads
 * later, so the button only has data once onCreate has found the student. The chosen student's
 * UserId is written back to preferences, where InstructorCourseStudentGrades reads it.
 */
package edu.garvotor.d1ma3;

import android.Manifest;
import android.app.ActionBar;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import edu.garvotor.d1ma3.Models._StudentRegistration;
import edu.garvotor.d1ma3.Models._StudentRegistrations;

import java.io.FileInputStream;
import java.util.ArrayList;

public class InstructorCourseStudentContact extends D1Activity {
	// Info
	public static final String ACTIVITY_NAME = "Student Contact";
	public static final String REQUEST_TYPE  = "AUTH_GET";
	public static final String CLASS_NAME    = "Contact";
	
	private final String FAILOVER_MSG = "Could not load Student Contact";
	
	// Context
	private int mNavCount = 0;
	/**
	 * Navigation callbacks are counted and ignored while mNavInitializedCount is below mNavCount;
	 * with both at 0, every callback takes the handling path.
	 */
	private int mNavInitializedCount = 0;
	private Context context = this;
	/**
	 * Index into faculty_course_student_sections; it stays at 0, the entry for this screen, for
	 * which the handler opens no activity.
	 */
	private int selectedItem;

	// Data
	private String _name = "";
	private String _email = "";
	/**
	 * Fixed organization that is saved alongside the job title when adding to contacts; _jobTitle
	 * holds the student's major code.
	 */
	private String _company = "Drexel University";
	private String _jobTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource
				(this, R.array.faculty_course_student_sections, android.R.layout.simple_spinner_dropdown_item);

		// Navigation
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		// set the callback for traversing the sub-menu items
		ab.setListNavigationCallbacks(list, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int i, long l) {
				if (mNavInitializedCount < mNavCount) mNavInitializedCount++;
				else {
					InstructorCourseStudentContact.this.selectedItem = i;

					SharedPreferences settings = getSharedPreferences("d1ma3", 0);
					SharedPreferences.Editor settingsEditor = settings.edit();
					// The chosen index is saved under studentCourse_selectedItem before any
					// navigation, even for index 0, which starts nothing because it is this
					// screen.
					settingsEditor.putInt("studentCourse_selectedItem", i);
					settingsEditor.commit();
					
					if (i == 1) {
						// nav to Grades
						Intent act = new Intent().setClass(context, InstructorCourseStudentGrades.class);
						InstructorCourseStudentContact.this.startActivity(act);
					} else if (i == 2) {
						// nav to Track
						Intent act = new Intent().setClass(context, InstructorCourseStudentTrack.class);
						InstructorCourseStudentContact.this.startActivity(act);
					} else if (i == 3) {
						// nav to Advising
						Intent act = new Intent().setClass(context, InstructorCourseStudentAdvisors.class);
						InstructorCourseStudentContact.this.startActivity(act);
					}
				}
				
				return true;
			}
		});
		ab.setSelectedNavigationItem(selectedItem);
		
		setProgressBarIndeterminateVisibility(false);
		
		try {
			// get data passed from previous activity
			SharedPreferences settings = getSharedPreferences("d1ma3", 0);
			String crnTerm = settings.getString("instructorCourse_CrnTerm", "");
			// selectedIndex is the student's position in the cached list; a missing key falls back
			// to the first student.
			int selectedIndex = settings.getInt("instructorCourse_selectedStudentIndex", 0);
			
			// getData returns null on any read failure, and srs.Data then throws, which the outer
			// catch turns into the failover message.
			_StudentRegistrations srs = getData(crnTerm);
			String MODEL = android.os.Build.MODEL;
			
			int i = 0;
			setContentView(R.layout.instructor_course_student_contact);
			// Counts positions until i equals selectedIndex; if the index is past the end, no
			// student is rendered and the layout keeps its empty views.
			for (_StudentRegistration sr : srs.Data) {
				if (i == selectedIndex) {
					// rendering profile data
					TextView name    = (TextView) findViewById(R.id.name);
					TextView major   = (TextView) findViewById(R.id.major);
					TextView status  = (TextView) findViewById(R.id.status);
					TextView email   = (TextView) findViewById(R.id.email);
					ImageView img    = (ImageView) findViewById(R.id.image);
					TextView aBtn	 = (TextView) findViewById(R.id.contactsBtn);

					_email = sr.EmailAddress;
					_name = sr.FirstName + " " + sr.LastName;
					_jobTitle = sr.MajorCode;

					name.setText(_name);
					major.setText(sr.MajorCode);
					status.setText(sr.LevelCode);
					email.setText(_email);

					aBtn.setOnClickListener(addToContactsClickHandler);

					// only linkify email address for non-Kindles
					if (!MODEL.contains("Kindle") && !MODEL.contains("KFOTE"))
						Linkify.addLinks(email, Linkify.EMAIL_ADDRESSES);

					try {
						// An empty PhotoUrl hides the image, and a non-empty one is loaded by
						// Glide with app_image shown if the load fails; a null PhotoUrl throws
						// into the inner catch, which only logs, so the rest of the card still
						// renders.
						if (sr.PhotoUrl.length() > 0) {
							Glide.with(context)
							.load(sr.PhotoUrl)
							.error(R.drawable.app_image)
							.into(img);
						} else {
							img.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						Log.e("Contact.onCreate", e.toString());
					}
					
					SharedPreferences.Editor settingsEditor = settings.edit();
					// Saved so that InstructorCourseStudentGrades can put this UserId into its
					// gradebook request URL.
					settingsEditor.putString("instructorCourse_StudentId", sr.UserId);
					settingsEditor.commit();
					
					break;
				} else {i++;}
			}	
			
			// request contacts permissions
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			    // On API 23 and above, WRITE_CONTACTS is requested at runtime with request code
			    // CONTACT_REQUEST.
			    requestPermissions(CONTACT_PERMS,
			            CONTACT_REQUEST);
		    }
		} catch (Exception e) {
			Log.e("Contact.onCreate", "ERROR: " + e.toString());
			failover(FAILOVER_MSG);
		}
	}
	
	private static final int CONTACT_REQUEST = 1338;  // The request code
	
	private static final int INITIAL_REQUEST = 1337;
	private static final String[] CONTACT_PERMS={Manifest.permission.WRITE_CONTACTS};

	private boolean canAccessContacts() {
		return(hasPermission(Manifest.permission.WRITE_CONTACTS));
	}
	
	private boolean hasPermission(String perm) {
		// True only when checkSelfPermission reports PERMISSION_GRANTED for perm.
		return(PackageManager.PERMISSION_GRANTED==ContextCompat.checkSelfPermission(context, perm));
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
												  String permissions[],
												  int[] grantResults) {
	}
	
	public _StudentRegistrations getData(String crnTerm) {
		Kryo kryo = new Kryo();
		// The cache file name joins the user value, the course key and the student_registrations
		// string resource with underscores, inside the app's files directory.
		String path = getFilesDir() + "/" + user + "_" + crnTerm + "_" + getResources().getString(R.string.student_registrations);
		_StudentRegistrations data = null;
		Input byteInput = null;
		try {
			byteInput = new Input(new FileInputStream(path));

			// Kryo deserializes the file straight into _StudentRegistrations; any exception,
			// including a missing file, is logged and null is returned.
			data = kryo.readObject(byteInput, _StudentRegistrations.class);
			byteInput.close();           
		} catch (Exception e) {
			Log.e("Contact.getCourses", "ERROR: " + e.toString());
		} finally {
			if (byteInput != null) byteInput.close();
		}
		return data;
	}
	
	@Override
	public void onBackPressed() {
		// Does not call super, so this method never finishes the activity; it starts
		// InstructorCourse on top instead.
		try {
			Intent student = new Intent().setClass(this, InstructorCourse.class);
			startActivity(student);
		} catch (Exception e) {
			Log.e("Contact.onBackPressed", "ERROR: " + e.toString());
		}
	}
	
	/**
	 * Builds one batch. Operation 0 inserts a raw contact with no account, and each later data row
	 * uses a back reference to index 0 so it attaches to the id of that new raw contact.
	 */
	private View.OnClickListener addToContactsClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Toast.makeText(InstructorCourseStudentContact.this, "Adding to Contacts...", Toast.LENGTH_LONG).show();

			ArrayList<ContentProviderOperation> ops = new ArrayList< ContentProviderOperation >();
			try {
				ops.add(ContentProviderOperation.newInsert(
						ContactsContract.RawContacts.CONTENT_URI)
						.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
						.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
						.build());

				// Each data row is added only when its value is non-null and non-empty; if all
				// three are empty, the batch inserts just the bare raw contact.
				if (_name != null && !_name.equals("")) ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, _name)
						.build());

				if (_email != null && !_email.equals("")) ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Email.DATA, _email)
						.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
						.build());

				// The organization row pairs the fixed _company with _jobTitle, so it is skipped
				// when the major code was empty, even though a company is set.
				if (_jobTitle != null && !_jobTitle.equals("")) ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, _company)
						.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
						.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, _jobTitle)
						.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
						.build());

				// applyBatch runs all the operations together; any failure, such as a missing
				// WRITE_CONTACTS grant, is caught, logged and reported with a short toast after
				// the earlier "Adding to Contacts..." toast.
				InstructorCourseStudentContact.this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			} catch (Exception e) {
				Log.e(".addToContacts", "ERROR: " + e.toString());
				Toast.makeText(InstructorCourseStudentContact.this, "Could not add to contacts", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
