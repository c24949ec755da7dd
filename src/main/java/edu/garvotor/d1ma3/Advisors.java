/*
 * Shows a list of advisors as collapsible contact cards, loaded either from a per-user Kryo cache
 * file or from the advisors API when that cache is missing or stale. loadAdvisors chooses between
 * cache and network. updatePage(String) takes a raw JSON response, parses it with Gson, rewrites
 * the cache and hands the result to updatePage(_Advisors) for rendering. Each card keeps what its
 * buttons need in view tags: schedule and cancel links for the browser handlers, and a
 * seven-string contact array that addToContacts reads back to build a Contacts provider batch. The
 * _name to _zip fields are scratch state shared by the render loop and addToContacts.
 */
package edu.garvotor.d1ma3;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._Advisor;
import edu.garvotor.d1ma3.Models._Advisors;
import edu.garvotor.d1ma3.Models._Appointment;
import edu.garvotor.d1ma3.Models._CourseSections;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

public class Advisors extends D1Activity{
    public final String CLASS_NAME = getClass().getSimpleName();
    public final String REQUEST_TYPE = "AUTH_GET";
    /**
     * HTML anchor embedded in the failover message, so the message must be shown through an
     * HTML-aware path to become a clickable link.
     */
    private String advisingDirectory = "<a href=\"https://college.example/studentlife/student-success/academic-resource-center/advising/advisors\">Advising Directory</a>";
    private String noDataFailoverMsg = "<h3>No Advisors Found</h3>We can't retrieve your advisor information. Please look at the " + advisingDirectory + " to identify your advisor.";
    /**
     * FAILOVER_MSG and NO_DATA_MSG alias the same text; updatePage sends the first to failover on
     * an exception and the second to htmlFailover when the list is empty.
     */
    private final String FAILOVER_MSG = noDataFailoverMsg;
    private final String NO_DATA_MSG = FAILOVER_MSG;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Refers to the activity itself and is used for the permission check and the layout inflater
     * lookup.
     */
    private Context context = this;

    /**
     * Permission set requested after the cards are drawn, so the add-to-contacts button can write
     * to the device contacts.
     */
    private static final String[] CONTACT_PERMS = {
            Manifest.permission.WRITE_CONTACTS
    };
    private static final int INITIAL_REQUEST=1337;
    /**
     * Request code sent with the contacts permission request: 1337 + 1 = 1338.
     */
    private static final int CONTACT_REQUEST=INITIAL_REQUEST+1;

    /**
     * These fields are filled anew on each pass of the advisor loop in updatePage; each card's
     * add-to-contacts button keeps a copy, which addToContacts reads back.
     */
    private String _name = "";
    private String _phone = "";
    private String _email = "";
    private String _dept = "";
    /**
     * Used only as the company of the organization row in addToContacts, which is added only when
     * _jobTitle is non-empty.
     */
    private String _company = "Sample College";
    private String _jobTitle = "";

    private String _street = "";
    private String _city = "";
    private String _state = "";
    private String _zip ="";

    /**
     * True only when WRITE_CONTACTS is currently granted; updatePage uses it to decide whether to
     * ask again.
     */
    private boolean canAccessContacts() {
        return(hasPermission(Manifest.permission.WRITE_CONTACTS));
    }

    private boolean hasPermission(String perm) {
        return(ContextCompat.checkSelfPermission(context, perm)== PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set here; the content view comes later from updatePage or from a failover
        // message.
        super.onCreate(savedInstanceState);
        // Records a SELECT_CONTENT analytics event naming this screen each time the activity is
        // created, before any data is loaded.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,getString(R.string.advisors_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        loadAdvisors();
    }
    /**
     * Decides between cached and fresh data: no cache file means a network fetch only; a fresh
     * cache is rendered directly; a stale cache is rendered at once while a refresh is also
     * started.
     */
    public void loadAdvisors(){
        _Advisors advisors = null;
        advisors = getAdvisors();
        if(advisors != null){
            // Cache lifetime comes from a string resource and is parsed to an int, then checked
            // against the LastRefreshed timestamp written by deserializeAdvisors.
            int cachePolicy = Integer.parseInt(getString(R.string.transactions_cache_policy));
            boolean isExpired = Utils.isCacheExpired(advisors.LastRefreshed, cachePolicy);
            if (isExpired) {
                // cache is expired reload the data
                makeApiCall();
                // Order matters: makeApiCall turns the spinner on, updatePage then turns it off,
                // and the next two lines switch it back on when a connection exists, so the
                // spinner keeps running during the refresh.
                updatePage(advisors);
                NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                setProgressBarIndeterminateVisibility(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
            } else {
                // use cached data
                updatePage(advisors);
            }
        }else{
            makeApiCall();
        }
    }
    /**
     * Reads the cache file that deserializeAdvisors writes, at the same path built from the files
     * directory, the user value and the advisors string resource; any failure, such as no file on
     * first launch, is logged and yields null, which makes loadAdvisors fetch from the network.
     */
    public _Advisors getAdvisors() {
        Kryo kryo = new Kryo();
        String path = getFilesDir() + "/" + user + "_" + getResources().getString(R.string.advisors);
        _Advisors advisors = null;
        try {
            try (Input input = new Input(new FileInputStream(path))) {
                advisors = kryo.readObject(input, _Advisors.class);
            }
        } catch (Exception ex) {
            Log.e(CLASS_NAME, "getAdvisors: " + ex.toString());
        }
        return advisors;
    }
    /**
     * Turns a JSON array of advisors into an _Advisors, stamps it with the current time in
     * milliseconds and writes it to the cache file. The object is returned even when a step
     * throws: if parsing fails Data stays null, and updatePage then shows the no-data message; if
     * only the write fails, the parsed data is still shown.
     */
    private _Advisors deserializeAdvisors(String result){
        _Advisors advisors = new _Advisors();
        try {
            Type collectionType = new TypeToken<_Advisor[]>(){}.getType();
            Gson gson = new Gson();
            // Gson yields null for a null or empty response string, which leaves Data null and
            // leads to the no-data message.
            advisors.Data = gson.fromJson(result, collectionType);
            advisors.LastRefreshed = Calendar.getInstance().getTimeInMillis();

            Kryo kryo = new Kryo();
            kryo.register(_Advisors.class);
            String path = getFilesDir() + "/" + user + "_" + getResources().getString(R.string.advisors);
            try (Output output = new Output(new FileOutputStream(path))) {
                kryo.writeObject(output, advisors);
            }
            Log.d(CLASS_NAME + ".deserializeAdvisors", result);
        }catch(Exception ex){
            Log.e(CLASS_NAME, "deserializeAdvisors: " + ex.toString());
        }

        return advisors;
    }
    /**
     * Entry point for a raw response string: parses and caches it, then renders it through the
     * overload below.
     */
    @Override
    public void updatePage(String result) {
        _Advisors advisors = deserializeAdvisors(result);
        updatePage(advisors);
    }
    /**
     * Builds one card per advisor under advisorsRoot. Any exception in the loop, including one
     * from a missing field or an empty PhonebookEntries array, drops the whole page and shows the
     * failover message instead.
     */
    public void updatePage(_Advisors advisors) {
        // Turns the spinner off before rendering; loadAdvisors turns it back on afterwards when a
        // cached page is shown during a refresh.
        setProgressBarIndeterminateVisibility(false);
        try {
            // If there is no data, show failover message and discontinue execution of this method
            if(advisors.Data == null || advisors.Data.length <= 0){
                htmlFailover(NO_DATA_MSG);
                return;
            }

            // The list layout is set only once data is known to exist, so the empty case keeps the
            // failover view instead.
            setContentView(R.layout.advisors);
            LinearLayout advisorsRoot = findViewById(R.id.advisorsRoot);
            View contactView;
            // One font instance is loaded per render and applied to each label whose value is
            // present; labels with no value are hidden instead.
            Typeface futuraBold = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
            for (_Advisor adv : advisors.Data) {
                // Inflated with attachToRoot false, so the card is fully filled in before it is
                // added to advisorsRoot below.
                contactView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.advisor_contact, advisorsRoot, false);
                LinearLayout contactInfoWrapper = contactView.findViewById(R.id.contactInfoWrapper);
                ImageButton accordionBtn = contactView.findViewById(R.id.accordion_button);
                ImageView notification_badge = contactView.findViewById(R.id.notification_badge);

                Button appointmentsBtn = contactView.findViewById(R.id.appointmentsBtn);
                TextView appointment1 = contactView.findViewById(R.id.appointment1);
                TextView appointment2 = contactView.findViewById(R.id.appointment2);
                TextView appointmentsCopy = contactView.findViewById(R.id.appointmentsCopy);
                TextView hours = contactView.findViewById(R.id.hours);

                TextView name = contactView.findViewById(R.id.name);
                TextView type = contactView.findViewById(R.id.type);

                TextView phone = contactView.findViewById(R.id.phone);
                TextView phoneLabel = contactView.findViewById(R.id.phoneLabel);

                TextView email = contactView.findViewById(R.id.email);
                TextView emailLabel = contactView.findViewById(R.id.emailLabel);

                TextView address = contactView.findViewById(R.id.address);
                TextView addressLabel = contactView.findViewById(R.id.addressLabel);
                TextView hoursLabel = contactView.findViewById(R.id.hoursLabel);
                TextView hoursCopy = contactView.findViewById(R.id.hoursCopy);
                TextView appointmentsLabel = contactView.findViewById(R.id.appointmentsLabel);
                String model = android.os.Build.MODEL;
                TelephonyManager telephonyManager =((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
                // Clears the shared contact fields for each advisor, so a value from the previous
                // card cannot end up in this card's contact tag when the current advisor lacks
                // that field.
                _name = _phone = _email = _street = _city = _state = _zip = "";

                // Only the first phonebook entry is used; with no entries the name, phone, email
                // and address stay empty and keep their layout defaults.
                if(adv.PhonebookEntries != null){
                    _name = adv.PhonebookEntries[0].vcNameFirst + " " + adv.PhonebookEntries[0].vcNameLast;
                    if(!adv.PhonebookEntries[0].vcNameSuffix.isEmpty()){
                        _name = _name + " " + adv.PhonebookEntries[0].vcNameSuffix;
                    }
                    name.setText(_name);

                    // Advisor Type
                    if(!adv.AdvisorType.contains("Advisor")) {
                        type.setText(adv.AdvisorType + " Advisor");
                    }else{
                        type.setText(adv.AdvisorType);
                    }


                    // Phone
                    if(!adv.PhonebookEntries[0].vcCampusPhone1.isEmpty()){
                        phoneLabel.setTypeface(futuraBold);
                        _phone = adv.PhonebookEntries[0].vcCampusPhone1;
                        phone.setText(_phone);

                        // if not tablet or other non-sim enabled device, actives linkify to make clickable link
                        if(telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                            Linkify.addLinks(phone, Linkify.PHONE_NUMBERS);// creates hyperlink for Android to prompt to user to activate phone's dialer
                        }
                    }else{
                        phoneLabel.setVisibility(View.GONE);
                        phone.setVisibility(View.GONE);
                    }


                    // Email
                    if(!adv.PhonebookEntries[0].vcEmailAddress.isEmpty()){
                        emailLabel.setTypeface(futuraBold);
                        _email = adv.PhonebookEntries[0].vcEmailAddress;
                        email.setText(_email);

                        // if kindle, don't add linkify
                        if(!model.contains("Kindle") && !model.contains("KFOTE")){
                            Linkify.addLinks(email, Linkify.EMAIL_ADDRESSES);
                        }
                    }else{
                        emailLabel.setVisibility(View.GONE);
                        email.setVisibility(View.GONE);
                    }


                    // Address
                    if(!adv.PhonebookEntries[0].vcCampusAddressLine3.isEmpty()){
                        addressLabel.setTypeface(futuraBold);
                        _street = adv.PhonebookEntries[0].vcCampusAddressLine3;
                        _city = adv.PhonebookEntries[0].vcCampusAddressCity;
                        _state = adv.PhonebookEntries[0].vcCampusAddressState;
                        _zip = adv.PhonebookEntries[0].vcCampusAddressZip;

                        String addressStr = (_street + "\n" + _city + ", " + _state + " " + _zip);
                        // Drops a hyphenated suffix from a leading street number, e.g. "120-4 Main
                        // St" becomes "120 Main St"; the ^ anchor matches only the start of the
                        // street line, and a space must follow.
                        addressStr = addressStr.replaceAll("^(\\d+)-\\d+ ", "$1 ");

                        address.setText(addressStr);

                        // if kindle, don't add linkify
                        if(!model.contains("Kindle") && !model.contains("KFOTE")) {
                            Linkify.addLinks(address, Linkify.MAP_ADDRESSES);
                        }
                    }
                    else{
                        addressLabel.setVisibility(View.GONE);
                        address.setVisibility(View.GONE);
                    }
                }


                // Appointments & Drop-in Hours
                if(adv.AppointmentsWrapper != null) {
                    appointmentsLabel.setTypeface(futuraBold);
                    // The tag keeps this advisor's own schedule link for onClickScheduleAppointment,
                    // as the cancel buttons keep theirs.
                    appointmentsBtn.setTag(adv.AppointmentsWrapper.ScheduleLink);
                    // Up to two appointments are shown; the counter still increases past two, but
                    // a third or later appointment matches neither branch and is ignored.
                    if (adv.AppointmentsWrapper.Appointments != null) {
                        if (adv.AppointmentsWrapper.Appointments.length >= 1) {
                            // The badge is shown when at least one appointment exists.
                            notification_badge.setVisibility(View.VISIBLE);

                            int count = 1;
                            for (_Appointment apt : adv.AppointmentsWrapper.Appointments) {
                                appointmentsLabel.setTypeface(futuraBold);
                                String aptDate = Utils.formatDate(apt.AppointmentStartDate);
                                String aptTime = Utils.formatTime(apt.AppointmentStartDate);
                                String text = "";

                                // Appointment Date & Time
                                text += aptDate + " at " + aptTime + " " + Utils.getZoneStringAbbreviated() + "<br>";

                                // Activity Name
                                text += apt.ActivityName + "<br>";

                                // HTML linkified text
                                text += apt.CancelOrRescheduleLinkHTML + "<br>";

                                // Add to TextView at indicated appointment index
                                if (count == 1) {
                                    // The plain text set first is replaced below by the parsed
                                    // HTML, so the link markup ends up rendered as spans.
                                    appointment1.setText(text);
                                    appointment1.setVisibility(View.VISIBLE);
                                    // The tag holds the cancel link that onClickCancelAppointment
                                    // opens for this entry.
                                    appointment1.setTag(apt.CancelOrRescheduleLink);
                                    // The two-argument fromHtml exists from API 24 (N); older
                                    // devices use the single-argument form.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        appointment1.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        appointment1.setText(Html.fromHtml(text));
                                    }
                                } else if (count == 2) {
                                    appointment2.setText(text);
                                    appointment2.setVisibility(View.VISIBLE);
                                    appointment2.setTag(apt.CancelOrRescheduleLink);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        appointment2.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        appointment2.setText(Html.fromHtml(text));
                                    }
                                }

                                count++;
                            }
                        }
                    }
                    // With no schedule link the button is hidden and a note is appended to the
                    // layout's existing copy text; a fresh card is inflated each time, so the note
                    // is added only once per card.
                    if(adv.AppointmentsWrapper.ScheduleLink == null || adv.AppointmentsWrapper.ScheduleLink.isEmpty()){
                        appointmentsBtn.setVisibility(View.GONE);
                        appointmentsCopy.setText(appointmentsCopy.getText().toString() + "\nScheduling not available");
                    }
                    if(adv.AppointmentsWrapper.Hours != null) {
                        // Appends a time zone string and a period to the layout's hours copy text.
                        hoursCopy.setText(hoursCopy.getText().toString() + " " + Utils.getEasternZoneString() + ".\n");
                        // IsOutOfOffice is compared as the string "true", so a null value counts
                        // as in office; the message replaces the drop-in hours only when it is
                        // non-null.
                        if ("true".equals(adv.AppointmentsWrapper.Hours.IsOutOfOffice) && adv.AppointmentsWrapper.Hours.OutOfOfficeMessage != null) {
                            hours.setText(adv.AppointmentsWrapper.Hours.OutOfOfficeMessage);
                        } else {
                            hoursLabel.setTypeface(futuraBold);
                            // Schedule lines are joined one per line, e.g. two strings give two
                            // lines; an empty array shows the fallback text.
                            hours.setText(adv.AppointmentsWrapper.Hours.FormattedScheduleStrings.length == 0 ? "Drop-in hours not available" : String.join("\n", adv.AppointmentsWrapper.Hours.FormattedScheduleStrings));
                        }
                    }
                } else {
                    appointmentsBtn.setVisibility(View.GONE);
                }

                // Index order here (name, phone, email, street, city, state, zip) must match the
                // indexes addToContacts reads, 0 to 6.
                contactView.findViewById(R.id.addToContacts).setTag(new String[]{_name, _phone, _email, _street, _city, _state, _zip});
                advisorsRoot.addView(contactView);

                // Only the primary advisor's card starts expanded; the others start collapsed with
                // the expand-more icon, and the listener toggles from there.
                if(!adv.IsPrimary) {
                    contactInfoWrapper.setVisibility(View.GONE);
                    accordionBtn.setImageResource(R.drawable.baseline_expand_more_24);
                }
                else{
                    accordionBtn.setImageResource(R.drawable.baseline_expand_less_24);
                }

                accordionBtn.setOnClickListener(onClickAccordionListener);
            }

            // Runtime permission requests exist only from API 23; the request repeats on each
            // successful render while the permission is not granted.
            if(Build.VERSION.SDK_INT>=23 && !canAccessContacts()){
                requestPermissions(CONTACT_PERMS, CONTACT_REQUEST);
            }
        }
        catch(Exception ex){
            Log.e(CLASS_NAME, "updatePage: " + ex.toString());
            failover(FAILOVER_MSG);
        }
    }

    // Listener to open the browser to cancel an existing appointment
    public void onClickCancelAppointment(View v) {
        Uri uri = Uri.parse(v.getTag().toString()); // missing 'http://' will cause crashes
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    // Listener to open the browser to open a new appointment
    public void onClickScheduleAppointment(View v) {
        // The tag is this card's schedule link, set when the advisor's appointments were rendered.
        Uri uri = Uri.parse(v.getTag().toString()); // missing 'http://' will cause crashes
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Shared by each card's accordion button; it toggles the details of the card that holds the
     * clicked button.
     */
    private View.OnClickListener onClickAccordionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Climbs three levels from the button to the card root, so it depends on the button's
            // nesting depth in the card layout.
            ViewGroup parent = (ViewGroup)view.getParent().getParent().getParent();
            LinearLayout contactInfoWrapper = parent.findViewById(R.id.contactInfoWrapper);
            ImageButton accordionBtn = parent.findViewById(R.id.accordion_button);

            if(contactInfoWrapper.getVisibility() == View.VISIBLE) {
                contactInfoWrapper.setVisibility(View.GONE);
                accordionBtn.setImageResource(R.drawable.baseline_expand_more_24);
            }
            else{
                contactInfoWrapper.setVisibility(View.VISIBLE);
                accordionBtn.setImageResource(R.drawable.baseline_expand_less_24);
            }
        }
    };
    /**
     * Reads the cached course sections file at the same style of per-user path and returns the
     * term code of the first section; on any read error, or when there are no sections, it returns
     * an empty string.
     */
    private String getTerm(){
        String term = "";
        Kryo kryo = new Kryo();
        String path = getFilesDir() + "/" + user + "_" + getResources().getString(R.string.course_sections);
        _CourseSections objCs;
        try {
            Input input = new Input(new FileInputStream(path));
            objCs = kryo.readObject(input, _CourseSections.class);
            input.close();
            if(objCs.Data != null && objCs.Data.Data.length > 0){
                term = objCs.Data.Data[0].Term.TermCode;
            }
        }catch(Exception ex){
            Log.e(CLASS_NAME + ".getCourses", "ERROR: " + ex.toString());
            term = "";
        }
        return term;
    }
    /**
     * When a network connection is present, it builds the advisors endpoint from two string
     * resources and starts the authenticated GET with the spinner on; otherwise it shows a toast
     * and a failover page.
     */
    protected void makeApiCall(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            String objTerm = getTerm();
            String apiUrl = getResources().getString(R.string.API_d1m) + getResources().getString(R.string.API_StudentAdvisors_URI);
            apiUrl = apiUrl.replace("{TERMCODE}", "");
            new AuthGetRequest().execute(apiUrl);
            setProgressBarIndeterminateVisibility(true);
        }
        else{
            setProgressBarIndeterminateVisibility(false);
            Toast.makeText(getApplicationContext(), "No network access", Toast.LENGTH_SHORT).show();
            failover("No network access");
        }
    }

    /**
     * Copies the card's seven tagged strings into the shared fields, then inserts them as one new
     * device contact in a single applyBatch call; any failure, including a missing contacts
     * permission, is caught and shown as a toast.
     */
    public void addToContacts(View view){
        String[] card = (String[]) view.getTag();
        _name = card[0];
        _phone = card[1];
        _email = card[2];
        _street = card[3];
        _city = card[4];
        _state = card[5];
        _zip = card[6];
        Toast.makeText(this, "Adding to Contacts...", Toast.LENGTH_LONG).show();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        try {
            // Must stay the first operation: every later row uses a back reference to index 0 to
            // take the raw contact id this insert produces. Null account type and name make it a
            // contact stored on the device only.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());

            //Name
            if(_name != null && !_name.equals("")){
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, _name).build());
            }

            //Address
            if(_street != null && _city != null && _state != null){
                if(!_street.equals("") && !_city.equals("") && !_state.equals("")) {
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, _street)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, _city)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, _state)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, _zip.toString()).build());
                }
            }
            //Phone
            if(_phone != null && !_phone.equals("")){
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, _phone)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
            }

            //Email
            if(_email != null && !_email.equals("")){
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, _email)
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
            }
            //Title
            if(_jobTitle != null && !_jobTitle.equals("")) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, _company)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, _jobTitle)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                        .build());
            }
            // Sends all collected rows to the contacts provider together; with empty fields the
            // batch holds only the raw contact insert.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        }
        catch(Exception ex){
            Log.e(".addToContacts", "ERROR: " + ex.toString());
            Toast.makeText(this, "Could not add to contacts", Toast.LENGTH_SHORT).show();
        }
    }
}
