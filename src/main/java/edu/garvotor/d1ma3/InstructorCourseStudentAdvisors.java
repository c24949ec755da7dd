/*
 * Shows the advisor of a student chosen in an instructor's course and can save that advisor as a
 * device contact. onCreate sets up an action-bar dropdown for moving between the student's
 * sections, starts the advisor request and, from API level M on, asks for permission to write
 * contacts. The response arrives in updatePage, which parses it with Gson and draws one advisor,
 * keeping that advisor's name, phone, email, title, department and address in fields.
 * addToContacts later reads those fields to build one batch insert into the contacts provider, so
 * it depends on updatePage having run first.
 */
package edu.garvotor.d1ma3;

import android.Manifest;
import android.app.ActionBar;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Models._Advisor;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class InstructorCourseStudentAdvisors extends D1Activity
{
	//vars
	public static final String REQUEST_TYPE = "AUTH_GET";
	public static final String CLASS_NAME = "Advisors";
	public static final String ACTIVITY_NAME = "Student Advisers";
	private final String FAILOVER_MSG = "Could not load Student Advisers";
	private final String NO_DATA_MSG = "Could not find Student Advisers data";
	
	/**
	 * The underscore fields hold the advisor currently drawn; updatePage fills them and
	 * addToContacts reads them, with "" meaning the value is absent.
	 */
	private String _name = "";
	private String _phone = "";
	private String _type = "";
	private String _email = "";
	private String _dept = "";
	/**
	 * This is the only contact field not taken from the response, and it is written as the
	 * organization's company on the saved contact.
	 */
	private String _company = "Example College";
	private String _jobTitle = "";
	private String _street = "";
	private String _city = "";
	private String _state = "";
	private String _zip = "";

    /**
     * The navigation listener ignores selections while mNavInitializedCount is below mNavCount;
     * with both at zero, none are ignored.
     */
    private int mNavCount = 0;
    private int mNavInitializedCount = 0;
	
	/**
	 * Kept so the anonymous navigation listener can pass this activity as the Intent's context.
	 */
	private Context context = this;
	private int selectedItem; //0 = contacts, 1 = grades, 2 = track

    /**
     * The permission request is sent with CONTACT_REQUEST, which is 1338, and
     * onRequestPermissionsResult receives that code back.
     */
    private static final int INITIAL_REQUEST=1337;
    private static final int CONTACT_REQUEST=INITIAL_REQUEST+1;
    private static final String[] CONTACT_PERMS={
            Manifest.permission.WRITE_CONTACTS
    };

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	// Position 3 is this screen's own entry; it matches none of the listener's branches, so
    	// choosing it only stores the choice.
    	selectedItem = 3;
    	
    	// The section names come from a string array resource and are shown in the action bar's
    	// dropdown.
    	ArrayAdapter<CharSequence> navList = ArrayAdapter.createFromResource
                (this, R.array.faculty_course_student_sections, android.R.layout.simple_spinner_dropdown_item);


        	
    	ActionBar actionBar = getActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

    	actionBar.setListNavigationCallbacks(navList, new ActionBar.OnNavigationListener()
    	{
    		@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId)
			{
                // skip the selections made while the navigation is being set up
                if (mNavInitializedCount<mNavCount) {
                    mNavInitializedCount+=1;
                } else {

                    // The choice is saved under "studentCourse_selectedItem" with commit, so it is
                    // written before the chosen section starts.
                    selectedItem = itemPosition;

                    SharedPreferences.Editor editor = getSharedPreferences("d1ma3",Context.MODE_PRIVATE).edit();
                    editor.putInt("studentCourse_selectedItem", selectedItem);
                    editor.commit();

                    // go to the item selected
                    if (itemPosition == 0)
                    { // contacts
                        Intent i = new Intent().setClass(InstructorCourseStudentAdvisors.this.context, InstructorCourseStudentContact.class);
                        startActivity(i);
                    }
                    else if (itemPosition == 1)
                    { // grades
                        Intent i = new Intent().setClass(InstructorCourseStudentAdvisors.this.context, InstructorCourseStudentGrades.class);
                        startActivity(i);
                    }
                    else if (itemPosition == 2)
                    { // track
                        Intent i = new Intent().setClass(InstructorCourseStudentAdvisors.this.context, InstructorCourseStudentTrack.class);
                        startActivity(i);
                    }
                }

				return true;
			}
		});
    	
    	actionBar.setSelectedNavigationItem(selectedItem);


    	//go get the data!
    	makeApiCall();

        // ask for the contacts permission at runtime
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(CONTACT_PERMS, CONTACT_REQUEST);


    }

    /**
     * Reports whether WRITE_CONTACTS has been granted, by way of hasPermission.
     */
    private boolean canAccessContacts() {
        return(hasPermission(Manifest.permission.WRITE_CONTACTS));
    }

    private boolean hasPermission(String perm) {
            return(ContextCompat.checkSelfPermission(context, perm)== PackageManager.PERMISSION_GRANTED);
    }

	@Override
    public void updatePage(String json)
    {
		// The indicator is hidden first because the request has ended either way. The check below
		// sends any response containing "[]", even a nested empty array, to the no-data message.
		setProgressBarIndeterminateVisibility(false);

		//simply deserialize the json into a POJO
		if (!json.contains("[]"))
		{
			try
			{
				Type collectionType = new TypeToken<_Advisor[]>(){}.getType();
				_Advisor[] stuAdvisor = new Gson().fromJson(json, collectionType); //everything comes back from the web service in an array

				// The font is loaded once from the assets and applied to the three field labels on
				// each pass.
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

				// Each pass redraws the whole layout, so only the last advisor drawn stays on
				// screen: the first one with IsPrimary set, or the last in the array if none is
				// primary. The fields left for addToContacts describe that same advisor.
				for(_Advisor advisor : stuAdvisor)
				{
					// Each pass draws into a fresh layout, without the appointments and accordion it
					// never fills, and clears the fields it may not set.
					setContentView(R.layout.advisor_contact);
					findViewById(R.id.appointmentsHours).setVisibility(View.GONE);
					findViewById(R.id.accordionHolder).setVisibility(View.GONE);
					_phone = _email = _street = _city = _state = _zip = "";
					TextView name = (TextView) findViewById(R.id.name);
					TextView type = (TextView) findViewById(R.id.type);
					TextView phone = (TextView) findViewById(R.id.phone);
					TextView pLabel = (TextView) findViewById(R.id.phoneLabel);
					TextView email = (TextView) findViewById(R.id.email);
					TextView eLabel = (TextView) findViewById(R.id.emailLabel);
					TextView address = (TextView) findViewById(R.id.address);
					TextView aLabel = (TextView) findViewById(R.id.addressLabel);
					
					TextView majorJob = (TextView) findViewById(R.id.majorJob);
					TextView dept = (TextView) findViewById(R.id.dept);
					
					pLabel.setTypeface(font);
					eLabel.setTypeface(font);
					aLabel.setTypeface(font);

					// get device details
					String deviceModel = android.os.Build.MODEL;

					// this is for special stuff for Android phones, which are slightly different from tablets
					final TelephonyManager tm = (TelephonyManager) InstructorCourseStudentAdvisors.this.getSystemService(Context.TELEPHONY_SERVICE);
					
					// Only the first phonebook entry is used, and an advisor without entries
					// throws into the catch below. Example: first "Ann", middle "Lee", last "Ray"
					// and suffix "Jr" give "Ann L Ray Jr"; with an empty middle name and suffix
					// the result is "Ann Ray".
					_name  = advisor.PhonebookEntries[0].vcNameFirst + " ";
					if(advisor.PhonebookEntries[0].vcNameMiddle.length() > 0) // add an initial to the middle name
						_name += advisor.PhonebookEntries[0].vcNameMiddle.substring(0,1) + " ";
					
					_name += advisor.PhonebookEntries[0].vcNameLast;
					
					if(advisor.PhonebookEntries[0].vcNameSuffix.length() > 0) // add the suffix
						_name += " " + advisor.PhonebookEntries[0].vcNameSuffix;
					
					// The label always ends in "Advisor": "Faculty" becomes "Faculty Advisor",
					// while "Faculty Advisor" is left as it is.
					if(!advisor.AdvisorType.contains("Advisor"))
						type.setText(advisor.AdvisorType + " Advisor");
					else
						type.setText(advisor.AdvisorType);

					// The number and its label are hidden together when there is no number, and
					// _phone stays "" so no phone row goes into the contact.
					if(advisor.PhonebookEntries[0].vcCampusPhone1.length() > 0)
					{
						_phone = advisor.PhonebookEntries[0].vcCampusPhone1;
						phone.setText(_phone);
						
						// auto-linkify the field if this device is a phone.
						if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
							Linkify.addLinks(phone, Linkify.PHONE_NUMBERS);
					}
					else
					{
						phone.setVisibility(View.GONE);
						pLabel.setVisibility(View.GONE);
					}

					if(advisor.PhonebookEntries[0].vcEmailAddress.length() > 0)
					{
						_email = advisor.PhonebookEntries[0].vcEmailAddress;
						email.setText(_email);
						
						// auto-linkify the field if this is not a kindle
						if(!deviceModel.contains("Kindle") && !deviceModel.contains("KFOTE") )
							Linkify.addLinks(email, Linkify.EMAIL_ADDRESSES);
					}
					else
					{
						email.setVisibility(View.GONE);
						eLabel.setVisibility(View.GONE);
					}

					if(advisor.PhonebookEntries[0].vcCampusAddressLine3.length() > 0)
					{
						_street = advisor.PhonebookEntries[0].vcCampusAddressLine3;
						_city = advisor.PhonebookEntries[0].vcCampusAddressCity;
						_state = advisor.PhonebookEntries[0].vcCampusAddressState;
						// For the street "120-124 Oak Rd" the shown text begins "120 Oak Rd"; only
						// a number range at the very start of the text is shortened, and _street
						// keeps the full range for the contact.
						_zip = advisor.PhonebookEntries[0].vcCampusAddressZip;

						// shorten a leading street number range to its first number
						address.setText((_street + "\n" + _city + ", " + _state + " " + _zip).replaceAll("^(\\d+)-\\d+ ", "$1 "));
						
						// auto-linkify the field if this is not a kindle
						if(!deviceModel.contains("Kindle") && !deviceModel.contains("KFOTE") )
							Linkify.addLinks(address, Linkify.MAP_ADDRESSES);
					}
					else
					{
						address.setVisibility(View.GONE);
						aLabel.setVisibility(View.GONE);
					}
					
					// The title and department are set on every pass and are not hidden when
					// empty.
					_jobTitle = advisor.PhonebookEntries[0].vcMajorJob;
					_dept = advisor.PhonebookEntries[0].vcCollegeDepartment;

					// set up our display items
					name.setText(_name);
					majorJob.setText(_jobTitle);
					dept.setText(_dept);
					
					// stop at the primary advisor
					if(advisor.IsPrimary)
						break;
				}
			}
			catch(Exception e)
			{
				// Any failure while drawing, including fields missing from the response, ends in
				// the load-failure message.
				Log.e("Advisors.updatePage", "ERROR: " + e.toString());
				failover("Could not load Student Advisers");
			}
		}
		else
			failover("Could not find Student Advisers data");
    }
	
	@Override
	public void onBackPressed()
	{
		try
		{
			// Back opens InstructorCourse instead of simply finishing, so the roster screen starts
			// again and reloads its data.
			Intent i = new Intent().setClass(this, InstructorCourse.class);
			startActivity(i);
		}
		catch(Exception e)
		{
			Log.e("Advisors.onBackPressed", "ERROR: " + e.toString());
		}
	}
	
	protected void makeApiCall()
	{
		//go get the data!
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();

		// test for connection
		if (networkinfo != null && networkinfo.getState() == NetworkInfo.State.CONNECTED)
		{
			SharedPreferences settings = getSharedPreferences("d1ma3",Context.MODE_PRIVATE);
			// The student ID and course key come from preferences; only the term code, the part
			// after the dot, goes into this URL.
			String _studentId = settings.getString("instructorCourse_StudentId","");
			String _selectedCourse = settings.getString("instructorCourse_CrnTerm","");
			
			new AuthGetRequest().execute(
				(getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_TeachStudentAdvisors_URI))
					.replace("{TERMCODE}", _selectedCourse.split("\\.")[1])
					.replace("{USERID}", _studentId)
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
	 * Builds one applyBatch list: a raw contact first, then a data row for each of the name, work
	 * address, work phone, work email and organization whose values are present.
	 */
	public void addToContacts(View v)
	{
		Toast.makeText(this, "Adding to Contacts...", Toast.LENGTH_LONG).show();

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		try
		{
			// This is not a contact ID but the index of the raw-contact insert within the batch;
			// each back reference resolves to the new row's ID when the batch runs, and the
			// organization row uses the literal 0 to the same effect.
			int rawContactId = 0;

			// With a null account type and name, the raw contact is kept on the device rather than
			// tied to a sync account.
			operations.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null)
					.build());

            if ((_name!=null) && (!_name.equals(""))) {
                operations.add(ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.DISPLAY_NAME, _name)
                        .build());
            }

            // The address row needs street, city and state all non-empty, but the zip may be
            // empty.
            if (((_street!=null) && (_city!=null) && (_state!=null)) && (!_street.equals("") && !_city.equals("") && !_state.equals(""))) {
                operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactId)
                        .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK)
                        .withValue(StructuredPostal.STREET, _street)
                        .withValue(StructuredPostal.CITY, _city)
                        .withValue(StructuredPostal.REGION, _state)
                        .withValue(StructuredPostal.POSTCODE, _zip.toString())
                        .build());
            }

            if ((_phone!=null) && (!_phone.equals(""))) {
                operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactId)
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, _phone)
                        .withValue(Phone.TYPE, Phone.TYPE_WORK)
                        .build());
            }

            if ((_email!=null) && (!_email.equals(""))) {
                operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactId)
                        .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                        .withValue(Email.ADDRESS, _email)
                        .withValue(Email.TYPE, Email.TYPE_WORK)
                        .build());
            }

            // The organization row is added only when there is a job title, and its company is
            // always the fixed _company value.
            if ((_jobTitle!=null) && (!_jobTitle.equals(""))) {
                operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                        .withValue(Organization.COMPANY, _company)
                        .withValue(Organization.TYPE, Organization.TYPE_WORK)
                        .withValue(Organization.TITLE, _jobTitle)
                        .withValue(Organization.TYPE, Organization.TYPE_WORK)
                        .build());
            }

            // The batch needs WRITE_CONTACTS. Without it, or on any provider error, the exception
            // is caught and the failure toast follows the "Adding" toast already shown.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
		}
		catch(Exception e)
		{
			Log.e("Advisors.addToContacts", "ERROR: " + e.toString());
			Toast.makeText(this, "Could not add to contacts", Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * The permission result is not acted on here; whether contacts can be written becomes known
     * only when addToContacts applies its batch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

}
