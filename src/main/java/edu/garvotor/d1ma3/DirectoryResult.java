/*
 * Shows one entry from a stored directory search result and can copy that entry into the device
 * contacts. onCreate reads the whole search response as JSON from private preferences and picks
 * the entry at the index passed in the launching intent. It fills the layout and keeps name,
 * phone, email, address and title in fields. addToContacts reads only those fields, so it saves
 * whatever onCreate managed to set before any parse error. On Android 6.0 and later, onCreate also
 * asks for permission to write contacts.
 */
package edu.garvotor.d1ma3;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result screen for directory search.  Displays the name, major, job title, department,
 * phone, email and address for the selected entry.  The fields for phone, email and address
 * are turned into hyperlinks via Linkify.  Provides an 'Add to Contacts' action
 * that saves the selected entry to phone contacts.
 *
 * @see {@link Linkify}
 */
public class DirectoryResult extends Activity {
    public static final String CLASS_NAME = "DirResult",
            ACTIVITY_NAME = "Directory Result";
    /**
     * Values kept for addToContacts. Each starts empty and stays empty when the entry lacks it,
     * which makes addToContacts skip that data row. The organization name is fixed and is saved
     * only together with a job title.
     */
    private String _name = "",
            _phone = "",
            _email = "",
            _company = "Northfield Institute",
            _jobTitle = "",
            _street = "",
            _city = "",
            _state = "",
            _zip = "";
    /**
     * Request codes for permission prompts; only CONTACT_REQUEST, which is 1337 + 1 = 1338, is
     * passed to requestPermissions.
     */
    private static final int INITIAL_REQUEST = 1337;
    private static final int CONTACT_REQUEST = INITIAL_REQUEST + 1;
    /**
     * Permissions requested from onCreate on API 23 and up.
     */
    private static final String[] CONTACT_PERMS = {
            Manifest.permission.WRITE_CONTACTS
    };
    private Context activityContext = this;

    /**
     * Reports whether WRITE_CONTACTS is granted right now, by delegating to hasPermission.
     */
    private boolean canAccessContacts() {
        return (hasPermission(Manifest.permission.WRITE_CONTACTS));
    }

    /**
     * Compares the runtime permission state with PERMISSION_GRANTED, so both a denied permission
     * and one never asked for give false.
     */
    private boolean hasPermission(String perm) {
        return (ContextCompat.checkSelfPermission(activityContext, perm) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature has to be requested before setContentView, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact);

        // The search result is read from the "searchResult" key of the "d1m" preferences. A
        // missing key yields an empty string, which makes the JSONObject constructor below throw,
        // so the screen stays as the bare layout.
        SharedPreferences prefs = getSharedPreferences("d1m", MODE_PRIVATE);
        String directoryResult = prefs.getString("searchResult", "");
        // The launching intent must carry extras, because getExtras() returning null would throw
        // here, outside the try. A missing "position" key reads as 0, the first entry.
        int position = getIntent().getExtras().getInt("position");

        try {
            JSONObject o = new JSONObject(directoryResult);
            // Only the first result set is used. A missing "Resultsets", "Entries" or index throws
            // JSONException, which the outer catch handles.
            JSONArray r = o.getJSONArray("Resultsets").getJSONObject(0).getJSONArray("Entries");

            setContentView(R.layout.contact);
            // Walks the entries but acts only at index position, so a position past the end leaves
            // every field empty and the layout blank.
            for (int i = 0; i < r.length(); i++) {
                if (i == position) {
                    try {
                        JSONObject entry = r.getJSONObject(i)
                                .getJSONObject("PhonebookEntry");
                        HashMap<String, String> map = new HashMap<>();
                        // The name is built as first name, middle initial, last name, then suffix,
                        // separated by spaces. For example, Ann, Beth, Cole and Jr give "Ann B
                        // Cole Jr".
                        _name = entry.getString("vcNameFirst") + " ";

                        // This asset font is applied only to the three labels, not to the values.
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
                        TextView name = (TextView) findViewById(R.id.name),
                                email = (TextView) findViewById(R.id.email),
                                phone = (TextView) findViewById(R.id.phone),
                                emailLabel = (TextView) findViewById(R.id.emailLabel),
                                phoneLabel = (TextView) findViewById(R.id.phoneLabel),
                                address = (TextView) findViewById(R.id.address),
                                addressLabel = (TextView) findViewById(R.id.addressLabel),
                                major = (TextView) findViewById(R.id.majorJob),
                                department = (TextView) findViewById(R.id.dept);

                        phoneLabel.setTypeface(tf);
                        emailLabel.setTypeface(tf);
                        addressLabel.setTypeface(tf);

                        // Determine whether device is a Kindle;
                        // if so, don't turn email and address into hyperlinks
                        String device = Build.MODEL;

                        // Determine whether device is a Phone;
                        // if not --> don't turn phone number into hyperlink
                        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                        // Name
                        if (entry.getString("vcNameMiddle").length() > 0) {
                            _name += entry.getString("vcNameMiddle").substring(0, 1) + " ";
                        }
                        _name += entry.getString("vcNameLast");

                        if (entry.getString("vcNameSuffix").length() > 0) {
                            _name += " " + entry.getString("vcNameSuffix");
                        }

                        // Campus Phone
                        if (entry.getString("vcCampusPhone1").length() > 0) {
                            _phone = entry.getString("vcCampusPhone1");
                            phone.setText(_phone);
                            // Devices that report no phone radio show the number as plain text.
                            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                                Linkify.addLinks(phone, Linkify.PHONE_NUMBERS);  // don't linkify on non-phone devices
                            }
                        } else {
                            phone.setVisibility(View.GONE);
                            phoneLabel.setVisibility(View.GONE);
                        }

                        // Email
                        if (entry.getString("vcEmailAddress").length() > 0) {
                            _email = entry.getString("vcEmailAddress");
                            email.setText(_email);
                            // Email and address links are skipped when the model name contains
                            // either of the two checked strings.
                            if (!device.contains("Kindle") && !device.contains("KFOTE"))
                                Linkify.addLinks(email, Linkify.EMAIL_ADDRESSES);
                        } else {
                            email.setVisibility(View.GONE);
                            emailLabel.setVisibility(View.GONE);
                        }

                        // Campus Address
                        if (entry.getString("vcCampusAddressLine3").length() > 0) {
                            _street = entry.getString("vcCampusAddressLine3");
                            _city = entry.getString("vcCampusAddressCity");
                            _state = entry.getString("vcCampusAddressState");
                            _zip = entry.getString("vcCampusAddressZip");

                            // Joins street and "city, state zip" on two lines. The regex rewrites
                            // a leading number range to its first number, so "120-4 Elm St"
                            // becomes "120 Elm St". Only the displayed text changes; _street keeps
                            // the range for contacts.
                            address.setText((_street + "\n" + _city + ", " + _state + " " + _zip).replaceAll("^(\\d+)-\\d+ ", "$1 "));
                            if (!device.contains("Kindle") && !device.contains("KFOTE"))
                                Linkify.addLinks(address, Linkify.MAP_ADDRESSES);  // don't linkify on Kindle devices
                        } else {
                            address.setVisibility(View.GONE);
                            addressLabel.setVisibility(View.GONE);
                        }

                        // Major & Dept
                        _jobTitle = entry.getString("vcMajorJob");
                        // Title and department are shown even when empty; the department is not
                        // kept for contacts.
                        String _dept = entry.getString("vcCollegeDepartment");

                        name.setText(_name);
                        major.setText(_jobTitle);
                        department.setText(_dept);
                    } catch (JSONException e) {
                        Log.e("DirResult.onCreate", "ERROR: " + e.toString());
                    }
                }
            }

            // Set title
            setTitle("Directory");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Asks for WRITE_CONTACTS each time the screen is created; older versions rely on
                // permissions granted at install time.
                requestPermissions(CONTACT_PERMS, CONTACT_REQUEST);
            }
        } catch (Exception e) {
            // Catches parse failures of the stored result and any other error above; the activity
            // keeps showing the inflated layout.
            Log.e("DirResult.onCreate", "ERROR: " + e.toString());
        }
    }

    /**
     * Adds contact to phone contacts.
     */
    public void addToContacts(View v) {
        Toast.makeText(this, "Adding to Contacts...", Toast.LENGTH_LONG).show();

        // One batch carries the raw contact and all its data rows, so applyBatch applies them
        // together.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        try {

            // FIRST, INSERT BLANK CONTACT & GET :GUID
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());

            // THEN, INSERT CONTACT INFO
            // NAME
            if (_name != null && !_name.equals("")) {
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, _name)
                        .build());
            }

            // ADDRESS
            if (_street != null && _city != null && _state != null &&
                    !_street.equals("") && !_city.equals("") && !_state.equals("")) {
                // The postal row needs a non-empty street, city and state; the zip may be empty
                // and is stored as it is.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, _street)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, _city)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, _state)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, _zip.toString())
                        .build());
            }
            // PHONE
            if (_phone != null && !_phone.equals("")) {
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, _phone)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                        .build());
            }

            // EMAIL
            if (_email != null && !_email.equals("")) {
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, _email)
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                        .build());
            }

            // MAJOR/JOB TITLE
            if (_jobTitle != null && !_jobTitle.equals("")) {
                // The organization row is added only when a title exists, and it then carries the
                // fixed company name.
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, _company)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, _jobTitle)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                        .build());
            }
            // applyBatch runs the operations in list order. It throws when contacts permission is
            // missing or an operation fails, and the catch then shows a short failure toast.
            // Success shows no message beyond the earlier one.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Log.e(".addToContacts", "ERROR: " + e.toString());
            Toast.makeText(this, "Could not add to contacts", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
