/*
 * Shows the contact card for the instructor of a course section and can copy it into the device
 * contacts. onCreate reads a CRN and term key and the user from the "d1ma3" shared preferences,
 * finds the matching section in cached data through getCourseSection, and fills both the views and
 * the private contact fields from the first instructor's phonebook entries. addToContacts later
 * reads those fields to build one ContentProvider batch, so the values it saves are the ones the
 * last processed entry left. On API 23 and above onCreate also requests the WRITE_CONTACTS
 * permission.
 */
package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._CourseSection;
import edu.garvotor.d1ma3.Models._PhonebookEntry;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseContact extends Activity
{
    public static final String CLASS_NAME = "Contact";
    public static final String ACTIVITY_NAME = "Course Contact";
    private String _name = "";
    private String _phone = "";
    private String _email = "";
    /**
     * Used only as the company name of the organization row, which addToContacts adds only when a
     * job title is set.
     */
    private String _company = "Example Institute";
    private String _jobTitle = "";
    private String _street = "";
    private String _city = "";
    private String _state = "";
    private String _zip = "";

    private static final int INITIAL_REQUEST = 1337;
    /**
     * Evaluates to 1338, the request code sent with the permission request;
     * onRequestPermissionsResult ignores it.
     */
    private static final int CONTACT_REQUEST = INITIAL_REQUEST + 1;
    private static final String[] CONTACT_PERMS = {
            android.Manifest.permission.WRITE_CONTACTS
    };

    private Context ctxt = this;
    private String user;

    /**
     * True when WRITE_CONTACTS has been granted to this app.
     */
    private boolean canAccessContacts() {
        return(hasPermission(android.Manifest.permission.WRITE_CONTACTS));
    }

    private boolean hasPermission(String perm) {
        // Compares the ContextCompat permission check for this activity with PERMISSION_GRANTED.
        return(PackageManager.PERMISSION_GRANTED==ContextCompat.checkSelfPermission(ctxt, perm));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // no-op
    }
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact);
        SharedPreferences settings = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
        String crn = settings.getString("studentCourse_CrnTerm", "");
        // The user must be read before getCourseSection runs, because the ObjectCache there is
        // built with this field.
        user = settings.getString("user", "");
        // A null section, when nothing matches or the cache fails, throws inside the try below and
        // lands in the outer catch, leaving the layout without entry data.
        _CourseSection section = getCourseSection(crn);
        try
        {
            setContentView(R.layout.contact);
            _PhonebookEntry cd;
            // All entries write into the same views and fields, so the last entry wins. A field
            // that a later entry leaves empty is cleared and its views hidden, and a later entry
            // that fills a field shows its views again.
            for(_PhonebookEntry entry : section.Instructors[0].PhonebookEntries)
            {
                try
                {
                    HashMap<String, String> hm = new HashMap<>();
                    cd = entry;
                    // The name is rebuilt from scratch for each entry: first name, optional middle
                    // initial, last name and optional suffix, for example "Ana", "Marie", "Lee",
                    // "Jr" gives "Ana M Lee Jr".
                    _name = cd.vcNameFirst + " ";
                    Log.d(".onCreate", cd.vcUserId);
                    Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/futura_dem.otf");
                    TextView name = (TextView)findViewById(R.id.name);
                    TextView phone = (TextView)findViewById(R.id.phone);
                    TextView phoneLabel = (TextView)findViewById(R.id.phoneLabel);
                    TextView email = (TextView)findViewById(R.id.email);
                    TextView emailLabel = (TextView)findViewById(R.id.emailLabel);
                    TextView address = (TextView)findViewById(R.id.address);
                    TextView addressLabel = (TextView)findViewById(R.id.addressLabel);
                    TextView jobTitle = (TextView)findViewById(R.id.majorJob);
                    TextView department = (TextView)findViewById(R.id.dept);
                    phoneLabel.setTypeface(tf);
                    emailLabel.setTypeface(tf);
                    addressLabel.setTypeface(tf);
                    String deviceType = android.os.Build.MODEL;
                    final TelephonyManager tm =
                            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                    // These length checks assume non-null strings; a null field throws, the inner
                    // catch logs it, and the loop moves on with the fields and views left partly
                    // updated.
                    if(cd.vcNameMiddle.length() > 0)
                    {
                            _name += cd.vcNameMiddle.substring(0, 1) + " ";

                    }

                    _name += cd.vcNameLast;

                    if(cd.vcNameSuffix.length() > 0)
                        _name += " " + cd.vcNameSuffix;

                    if(cd.vcCampusPhone1.length() > 0)
                    {
                        _phone = cd.vcCampusPhone1;
                        phone.setText(_phone);
                        phone.setVisibility(View.VISIBLE);
                        phoneLabel.setVisibility(View.VISIBLE);
                        // The phone number is made tappable only on devices that report a phone
                        // type other than none.
                        if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
                        {
                            Linkify.addLinks(phone, Linkify.PHONE_NUMBERS);
                        }
                    }
                    else
                    {
                        _phone = "";
                        phone.setVisibility(View.GONE);
                        phoneLabel.setVisibility(View.GONE);
                    }

                    if(cd.vcEmailAddress.length() > 0)
                    {
                        _email = cd.vcEmailAddress;
                        email.setText(_email);
                        email.setVisibility(View.VISIBLE);
                        emailLabel.setVisibility(View.VISIBLE);
                        // Links for email and map addresses are skipped when the device model
                        // contains "Kindle" or "KFOTE".
                        if(!deviceType.contains("Kindle") && !deviceType.contains("KFOTE"))
                            Linkify.addLinks(email, Linkify.EMAIL_ADDRESSES);
                    }
                    else
                    {
                        _email = "";
                        email.setVisibility(View.GONE);
                        emailLabel.setVisibility(View.GONE);
                    }

                    // The address is shown only when the third campus address line is set, and
                    // city, state and ZIP are taken only in that case.
                    if(cd.vcCampusAddressLine3.length() > 0)
                    {
                        _street = cd.vcCampusAddressLine3;
                        address.setVisibility(View.VISIBLE);
                        addressLabel.setVisibility(View.VISIBLE);
                        _city = cd.vcCampusAddressCity;
                        _state = cd.vcCampusAddressState;
                        _zip = cd.vcCampusAddressZip;
                        // The regex turns a leading "123-45 " into "123 ", so "123-45 Main St" is
                        // shown as "123 Main St"; the stored _street keeps the original text.
                        address.setText((_street + "\n" + _city + ", " + _state + " " + _zip).replaceAll("^(\\d+)-\\d+ ", "$1 "));
                        if(!deviceType.contains("Kindle") && !deviceType.contains("KFOTE"))
                            Linkify.addLinks(address, Linkify.MAP_ADDRESSES);
                    }
                    else
                    {
                        _street = "";
                        _city = "";
                        _state = "";
                        _zip = "";
                        address.setVisibility(View.GONE);
                        addressLabel.setVisibility(View.GONE);
                    }

                    // Job title and department are set even when empty, unlike phone, email and
                    // address, which are hidden.
                    _jobTitle = cd.vcMajorJob;
                    String dept = cd.vcCollegeDepartment;
                    name.setText(_name);
                    jobTitle.setText(_jobTitle);
                    department.setText(dept);
                }
                catch (Exception e)
                {
                    Log.e(CLASS_NAME + ".onCreate", e.getMessage());
                }
            }

            setTitle("Directory");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // The result of this request is not handled, and addToContacts does not check the
                // permission before writing.
                requestPermissions(CONTACT_PERMS,
                        CONTACT_REQUEST);
            }
        }

        catch(Exception e)
        {
            Log.e(".onCreate", "ERROR: " + e.toString());
        }
    }

    /**
     * Returns the first section whose "Crn.TermCode" appears in crn, or null on no match
     * or any error. The key must not be adjoined by digits, so a key of "2345.2019" does not match
     * "12345.2019".
     */
    public _CourseSection getCourseSection(String crn)
    {
        _CourseSection r_value = null;
        try
        {
            // Built with the user read in onCreate; getCourseSections().Data.Data must be
            // non-null, or the loop throws and the catch returns null.
            ObjectCache cache = new ObjectCache(ctxt,user);
            for(_CourseSection sec: cache.getCourseSections().Data.Data)
                if(Utils.containsCourseKey(crn, sec.Crn + "." + sec.Term.TermCode))
                {
                    r_value = sec;
                    break;
                }
        }
        catch (Exception e){
            Log.e(CLASS_NAME+".getSection", "ERROR: " + e.toString());
        }
        return r_value;
    }

    public void addToContacts(View v) {
        // The toast appears before any work is done, and a second toast reports a failure.
        Toast.makeText(this, "Adding to Contacts...", Toast.LENGTH_LONG).show();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        try {
            // This insert must stay at index 0, because every later row takes its raw contact ID
            // from the result of operation 0 through withValueBackReference; null account type and
            // name keep the contact on the device only.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null) //Don't save in an account
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

            // Each data row is added only when its fields are non-empty, so if onCreate filled
            // nothing the batch holds just the bare raw contact.
            if (_name != null && !_name.equals("")) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.DISPLAY_NAME, _name).build());
            }

            // The postal row needs street, city and state; the ZIP may be empty and is stored as
            // is.
            if (_street != null && _city != null && _state != null &&
                    !_street.equals("") && !_city.equals("") && !_state.equals("")) {
                operations.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK)
                        .withValue(StructuredPostal.STREET, _street)
                        .withValue(StructuredPostal.CITY, _city)
                        .withValue(StructuredPostal.REGION, _state)
                        .withValue(StructuredPostal.POSTCODE, _zip.toString())
                        .build());
            }
            if (_phone != null && !_phone.equals("")) {
                operations.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, _phone)
                        .withValue(Phone.TYPE, Phone.TYPE_WORK)
                        .build());
            }
            if (_email != null && !_email.equals("")) {
                operations.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(Email.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                        .withValue(Email.DATA, _email)
                        .withValue(Email.TYPE, Email.TYPE_WORK).build());
            }
            // The organization row, with the fixed company name, is written only when a job title
            // exists.
            if (_jobTitle != null && !_jobTitle.equals("")) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        // Company Name
                        .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, _company)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, _jobTitle) // Job title
                        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                                ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build());
            }
            // Any exception from building or applying the batch is logged and reported with a
            // short toast.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            Log.e(".addToContacts", "ERROR: " + e.toString());
            Toast.makeText(this, "Could not add to contacts", Toast.LENGTH_SHORT).show();
        }
    }
}
