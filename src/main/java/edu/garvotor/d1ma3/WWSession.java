/*
 * Shows one Welcome Week session and lets the user register, unregister, join or leave a waitlist,
 * or jump to a clashing session. onCreate builds a _WWCompleteSession from cached sessions,
 * registrations, locations, tracks and full-session lists, or from the cached SGA appointment for
 * the sentinel id, fills the views and requests the map only when there is an address.
 * setSessionStatus, run from onCreate and onResume, picks the banner, buttons and slot count. A
 * click goes through makeApiCall to a background POST or DELETE, then registrationActionComplete
 * updates the screen, refreshes full sessions and edits cached registrations; fields carry state
 * between these steps.
 */
package edu.garvotor.d1ma3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._SGAAppointment;
import edu.garvotor.d1ma3.Models._Tag;
import edu.garvotor.d1ma3.Models._Tags;
import edu.garvotor.d1ma3.Models._WWCompleteSession;
import edu.garvotor.d1ma3.Models._WWFullSession;
import edu.garvotor.d1ma3.Models._WWFullSessions;
import edu.garvotor.d1ma3.Models._WWLocation;
import edu.garvotor.d1ma3.Models._WWLocations;
import edu.garvotor.d1ma3.Models._WWOrientation;
import edu.garvotor.d1ma3.Models._WWRegistration;
import edu.garvotor.d1ma3.Models._WWRegistrations;
import edu.garvotor.d1ma3.Models._WWSession;
import edu.garvotor.d1ma3.Models._WWSessions;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Activity for a single session; implementing OnMapReadyCallback lets onCreate pass this activity
 * to getMapAsync so onMapReady runs once the map fragment has a map.
 */
public class WWSession extends D1ChildActivity implements OnMapReadyCallback {

    public static final String ACTIVITY_NAME = "Welcome Week Session";
    public static final String CLASS_NAME = "WWSession";

    /**
     * Message passed to failover whenever onCreate throws, so the user sees a readable error
     * instead of a half-built screen.
     */
    private final String FAILOVER_MSG = "Could not load Welcome Week Session at this time.";

    private MapFragment map;
    private String locationName;

    /**
     * Sentinel session id: when the intent's sessionId equals it, onCreate builds the screen from
     * the cached SGA appointment, setSessionStatus treats the session as required, and
     * IsRegistered reports it as registered.
     */
    private String SGA_SESSION = "SGA_SESSION";

    /**
     * Rating copied into AuthPutWWRequest.rating when makeApiCall is given a route containing
     * "rating"; JSONObject drops the key from the PUT body if this is null.
     */
    private String sessionRating;
    /**
     * Id from the intent extra; every cache lookup matches on it and makeApiCall substitutes it
     * for {SESSIONID}.
     */
    private String sessionId;
    /**
     * Filled from session.OrientationId inside getCompleteSession, so that method must have run
     * before makeApiCall or makeGetApiCall substitutes {ORIENTATIONID}.
     */
    private String orientationId;
    /**
     * Starts as the Id of the cached registration found by getCompleteSession and is replaced by
     * the server's registration Id after each completed action; it fills {REGISTRATIONID} and is
     * the entry remove() drops.
     */
    private String registrationId;
    /**
     * Written by IsSessionConflicted when it finds a clash and read later by
     * showConflictOnClickHandler to open that session.
     */
    private String conflictId;
    /**
     * Tag string of the last clicked registration button; it chooses the route in the click
     * handler, the HTTP method in the background task, the UI outcome in
     * registrationActionComplete and add versus remove in updateRegistrations.
     */
    private String registrationAction;
    /**
     * Coordinates copied from the session's location in onCreate; onMapReady and mapClickHandler
     * read them later, so they must be set before the map is requested.
     */
    private Double lat, lng;

    private String surveyUri;

    /**
     * Field initializer so the anonymous listeners and every ObjectCache instance receive the
     * activity itself as their Context.
     */
    Context context = this;

    /**
     * Runs only after getMapAsync, which onCreate calls only when the session has a non-empty
     * address. It drops the green marker on lat/lng, centres the camera there, enables the blue
     * location dot when permission allows, routes taps to the external maps app and hides the
     * built-in zoom and my-location buttons.
     */
    @Override
    public void onMapReady(GoogleMap gMap) {
        GoogleMap googleMap = gMap;

        // decode the green marker drawable
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.marker_green);

        // Anchor (0.5, 1) puts the bottom centre of the bitmap on the coordinate, so the tip of
        // the pin marks the spot rather than the image centre.
        googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromBitmap(b)).anchor(0.5f, 1f));

        LatLng location = new LatLng(lat, lng);

        float zoomLevel = 17;

        // Jumps straight to the session at zoom 17, then runs a 1000 ms zoom animation to the same
        // level; the null argument means no completion callback.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel), 1000, null);

        // setMyLocationEnabled throws SecurityException when location permission is not granted;
        // catching it lets the remaining map setup still run.
        try {
            googleMap.setMyLocationEnabled(true);
        } catch(SecurityException se) {
            Log.e(CLASS_NAME + ".onCreate", "ERROR: " + se.getMessage());
        }

        // Any tap on the map opens the session location externally; the tapped point itself is
        // ignored by mapClickHandler.
        googleMap.setOnMapClickListener(mapClickHandler);

        // Zoom and my-location buttons are switched off; gestures and the tap handler remain the
        // way to interact.
        final UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
    }

    /**
     * Re-evaluates the status block each time the screen returns to the foreground, for example
     * after visiting a conflicting session and changing registrations there; on first launch this
     * follows the call already made in onCreate, so setSessionStatus runs twice.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // Any failure is logged only; the rest of the page built by onCreate stays as it was.
            setSessionStatus();
        } catch(Exception eResume) {
            Log.e(CLASS_NAME + ".onResume", "ERROR: " + eResume.getMessage());
        }
    }

    /**
     * Builds the whole detail page once. After loading the session it calls setSessionStatus,
     * which reads the cache again on its own, then shows or hides each field: a null or empty
     * value hides both the value and, where one exists, its label. Any exception, including a
     * missing intent extra or a null orientation, lands in the catch and triggers failover.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ww_session);

        try {
            // get session id from intent
            sessionId = getIntent().getExtras().getString("sessionId");
            // Roles must be loaded before setSessionStatus runs, because it checks
            // roles.contains("admin") to decide whether registration buttons stay usable while an
            // orientation is closed.
            SharedPreferences sp = getSharedPreferences("d1ma3", 0);
            roles = sp.getString("userRoles", "");

            _WWCompleteSession completeSession = new _WWCompleteSession();

            // Read in both branches although only the SGA branch uses its fields.
            _SGAAppointment sga = getSGA();

            // Ordinary sessions are assembled from several cached lists by getCompleteSession; the
            // SGA sentinel instead maps appointment fields onto a fresh _WWCompleteSession.
            if(!sessionId.equals(SGA_SESSION)) {
                // get the session from the cache
                completeSession = getCompleteSession();
            } else {
                // SGA session
                completeSession.Title = sga.ActivityName;
                completeSession.Description = sga.ActivityDescriptionHTML;
                completeSession.Tracks = "Group Advising";
                // Start and end times are formatted separately, trimmed and joined with " - ", the
                // same shape getCompleteSession uses for ISO timestamps.
                completeSession.Time = Utils.formatTime(sga.AppointmentStartDate).trim() + " - " +  Utils.formatTime(sga.AppointmentEndDate).trim();
                completeSession.Date = Utils.formatDate(sga.AppointmentStartDate);
                // Leaving sponsor, address, location, image and video null makes the checks below
                // hide those views; with no address the map fragment is hidden too.
                completeSession.Sponsor = null;
                completeSession.Address = null;
                completeSession.LocationName = null;
                completeSession.ImageUri = null;
                completeSession.VideoLink = null;
                completeSession.IsVirtual = false;
                completeSession.IsDropBy = false;
                // Marked mandatory, although setSessionStatus already shows the required banner
                // for the SGA sentinel before it looks at this flag.
                completeSession.IsMandatory = true;
            }

            // get UI controls
            ImageView imageView = (ImageView)findViewById(R.id.Image);
            TextView titleView = (TextView)findViewById(R.id.Title);
            TextView tracksView = (TextView)findViewById(R.id.Tracks);
            TextView descView = (TextView)findViewById(R.id.Description);
            TextView sponsorView = (TextView)findViewById(R.id.Sponsor);
            TextView locationView = (TextView)findViewById(R.id.LocationName);
            TextView addressView = (TextView)findViewById(R.id.Address);
            TextView addressLabelView = (TextView)findViewById(R.id.AddressLabel);
            TextView dateView = (TextView)findViewById(R.id.Date);
            TextView timeView = (TextView)findViewById(R.id.Time);
            TextView sponsorLabelView = (TextView)findViewById(R.id.SponsorLabel);
            TextView videoLink = (TextView)findViewById(R.id.VideoLink);

            // session registration ui
            Button registerButton = (Button)findViewById(R.id.RegisterBtn);
            Button unregisterButton = (Button)findViewById(R.id.UnregisterBtn);
            Button goToConflictButton = (Button)findViewById(R.id.GoToConflictBtn);

            // extract session values
            String title = completeSession.Title;
            String address = completeSession.Address;
            String description = completeSession.Description;
            // Stored in a field because mapClickHandler uses it as the label of the geo intent;
            // the combined "name, description" form built below is what ends up there.
            locationName = completeSession.LocationName;
            String locationDescription = completeSession.LocationDescription;
            String image = completeSession.ImageUri;
            // Kept in fields for onMapReady and mapClickHandler, which run after onCreate returns.
            lat = completeSession.Latitude;
            lng = completeSession.Longitude;
            String tracks = completeSession.Tracks;
            String time = completeSession.Time;
            String date = completeSession.Date;
            String sponsor = completeSession.Sponsor;
            String video = completeSession.VideoLink;

            // get selected orientation
            _WWOrientation orientation = getOrientation();

            // Loaded from the app's assets on every onCreate and applied only to the two label
            // views.
            Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

            addressLabelView.setTypeface(fontBold);
            sponsorLabelView.setTypeface(fontBold);

            titleView.setText(title);

            // The activity title is the orientation name in capitals; if getOrientation returns
            // null this dereference throws and the catch shows the failover message.
            this.setTitle(orientation.Name.toUpperCase());

            Calendar now = new GregorianCalendar();
            Date nowDT = now.getTime();
            now.setTime(nowDT);

            // set session status
            setSessionStatus();

            // Sponsor value and its label are hidden together when the sponsor is null or empty,
            // so no bare label is left on screen.
            if(sponsor != null) {
                if(!sponsor.isEmpty()) {
                    sponsorView.setText(sponsor);
                } else {
                    sponsorView.setVisibility(TextView.GONE);
                    sponsorLabelView.setVisibility(TextView.GONE);
                }
            } else {
                sponsorView.setVisibility(TextView.GONE);
                sponsorLabelView.setVisibility(TextView.GONE);
            }

            // Only the address value is hidden here; the address label is tied to the location
            // name below.
            if(address != null) {
                if(!address.isEmpty()) {
                    addressView.setText(address);
                } else {
                    addressView.setVisibility(TextView.GONE);
                }
            } else {
                addressView.setVisibility(TextView.GONE);
            }

            // A non-empty location description is appended, e.g. name "Hall" and description "Room
            // 101" give "Hall, Room 101"; an empty or null name hides both the location and the
            // address label.
            if(locationName != null) {
                if(!locationName.isEmpty()) {
                    if(locationDescription != null && !locationDescription.isEmpty()) {
                        locationName = locationName + ", " + locationDescription;
                    }
                    locationView.setText(locationName);
                } else {
                    locationView.setVisibility(TextView.GONE);
                    addressLabelView.setVisibility(TextView.GONE);
                }
            } else {
                locationView.setVisibility(TextView.GONE);
                addressLabelView.setVisibility(TextView.GONE);
            }

            // The link appears only when the computed status equals the registered display string;
            // its URL travels in the view tag to videoLinkClickHandler.
            if(video != null && !video.isEmpty()) {
                // session must be registered to show video link
                if (completeSession.Status != null &&( completeSession.Status.equals(getString(R.string.ww_registration_status_user_display_registered)) )) {
                    videoLink.setTag(video);
                    videoLink.setOnClickListener(videoLinkClickHandler);
                } else {
                    videoLink.setVisibility(TextView.GONE);
                }
            } else {
                videoLink.setVisibility(TextView.GONE);
            }

            // Date and time are shown or hidden as a pair, keyed on the date alone.
            if(date != null) {
                if(!date.isEmpty()) {
                    dateView.setText(date);
                    timeView.setText(time);
                } else {
                    dateView.setVisibility(TextView.GONE);
                    timeView.setVisibility(TextView.GONE);
                }
            } else {
                dateView.setVisibility(TextView.GONE);
                timeView.setVisibility(TextView.GONE);
            }

            // Track names come pre-joined from getTrackListing, so an empty string means the
            // session has no known tracks.
            if(tracks != null) {
                if(!tracks.isEmpty()) {
                    tracksView.setText(tracks);
                } else {
                    tracksView.setVisibility(TextView.GONE);
                }
            } else {
                tracksView.setVisibility(TextView.GONE);
            }

            if(image != null && image.length() > 0) {
                image = image.replace(" ","%20");
                // load images over https instead of http
                image = image.replace("http:", "https:");

                // Load image using Glide
                Glide.with(context).load(image).error(R.drawable.app_image).into(imageView);
            } else {
                // With no image URI the view is removed from the layout rather than left blank.
                imageView.setVisibility(ImageView.GONE);
            }

            // A null description leaves the view untouched; only an empty one hides it.
            if(description != null) {
                if(description.length() > 0) {
                    // Html.fromHtml renders the HTML markup, and LinkMovementMethod makes the
                    // resulting links respond to taps.
                    descView.setText(Html.fromHtml(description));
                    descView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    descView.setVisibility(TextView.GONE);
                }
            }

            // get map fragment
            map = (MapFragment) getFragmentManager().findFragmentById(R.id.LocalMap);

            // if session has no address, do not show map
            if(address != null && !address.isEmpty()) {
                // Address presence, not coordinates, decides whether the map is built; getMapAsync
                // later calls onMapReady on this activity.
                map.getMapAsync(this);
            } else {
                // hide map fragment but keep its space
                map.getView().setVisibility(View.INVISIBLE);
            }
        } catch(Exception e) {
            // One catch covers the whole build, so any failure logs and shows FAILOVER_MSG instead
            // of a partly filled page.
            Log.e(CLASS_NAME + ".onCreate", "ERROR: " + e.getMessage());
            failover(FAILOVER_MSG);
        }
    }

    /**
     * Returns the SGA appointment held in the object cache; like every lookup here, a fresh
     * ObjectCache is created for the activity context and the user.
     */
    private _SGAAppointment getSGA() {
        ObjectCache oCache = new ObjectCache(context, user);
        return oCache.getSGA();
    }

    /**
     * Opens the video URL stored in the view tag with ACTION_VIEW, letting the system choose an
     * app that handles the link.
     */
    private View.OnClickListener videoLinkClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // open video url
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(view.getTag().toString()));
            startActivity(intent);
        }
    };

    /**
     * Opens another instance of this activity for conflictId, which IsSessionConflicted sets
     * during setSessionStatus before the button is made visible.
     */
    private View.OnClickListener showConflictOnClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // open details page for conflicted session
            Intent intent = new Intent().setClass(context, WWSession.class);
            intent.putExtra("sessionId", conflictId);
            startActivity(intent);
        }
    };

    /**
     * Records the tapped action and shows a toast without making any API call.
     */
    private View.OnClickListener preventRegistrationOnClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // prevent additions/removals
            registrationAction = (String)view.getTag();
            Toast.makeText(getApplicationContext(), "You may not add or remove sessions yet", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shared by the register and unregister buttons; the button tag must equal one of the four
     * action strings for a route to be chosen.
     */
    private View.OnClickListener registrationOnClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With an unrecognised tag this stays empty, makeApiCall then builds just the base
            // address, the background task sends nothing and its failure path shows the "Unable
            // to" toast.
            String apiUri = "";

            // The clicked button is disabled before the call; the background task's failure path
            // makes both buttons clickable again.
            try {
                // prevent multiple button clicks
                v.setClickable(false);

                // get registration action from button tag
                registrationAction = (String)v.getTag();

                // for a users session registration action
                if(registrationAction.equals(getString(R.string.ww_registration_action_user_register)) || registrationAction.equals(getString(R.string.ww_registration_action_user_join_waitlist))) {
                    // register for session
                    apiUri = context.getResources().getString(R.string.API_WW_Add_Registration_URI);
                } else if(registrationAction.equals(getString(R.string.ww_registration_action_user_unregister)) || registrationAction.equals(getString(R.string.ww_registration_action_user_leave_waitlist))) {
                    // unregister from session
                    apiUri = context.getResources().getString(R.string.API_WW_Delete_Registration_URI);
                }

                // make api call to add/remove session registration
                makeApiCall(apiUri);
            }
            catch(Exception e) {
                // makeApiCall can throw, for example when orientationId is still null; the error
                // is logged and the clicked button stays disabled.
                Log.e(CLASS_NAME + ".regHandler", "ERROR: " + e.getMessage());
            }
        }
    };

    /**
     * Builds a geo URI from the stored coordinates with a labelled query, e.g. lat 40.1, lng -75.2
     * and name "Hall" give "geo:40.1,-75.2?q=40.1,-75.2(Hall)"; Uri.encode escapes spaces and
     * commas in the label.
     */
    private GoogleMap.OnMapClickListener mapClickHandler = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            try {
                // If no installed app handles the geo intent, startActivity throws and the catch
                // only logs it.
                Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(locationName) + ")");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(mapIntent);
            } catch (Exception e) {
                Log.e(CLASS_NAME + ".mapClick", "ERROR: " + e.getMessage());
            }
        }
    };

    /**
     * Picks the status text, banner colour, visible buttons and slot count, checked in order:
     * required (SGA or mandatory and registered), conflict, full, registered (past or open
     * registration end date), otherwise available. Then orientation state decides whether the
     * buttons get listeners or are hidden, and the chosen text is written last. It only ever makes
     * buttons visible; hiding happens in the closed-orientation branch and in
     * registrationActionComplete.
     */
    protected void setSessionStatus() {
        try {
            // get session details
            _WWCompleteSession completeSession = getCompleteSession();

            // get UI controls
            RelativeLayout countLayout = (RelativeLayout)findViewById(R.id.CountLayout);
            // Views are looked up on each call because this method runs from both onCreate and
            // onResume.
            RelativeLayout statusLayout = (RelativeLayout)findViewById(R.id.StatusLayout);

            // session registration ui
            Button registerButton = (Button)findViewById(R.id.RegisterBtn);
            Button unregisterButton = (Button)findViewById(R.id.UnregisterBtn);
            Button goToConflictButton = (Button)findViewById(R.id.GoToConflictBtn);

            // session status
            TextView statusView = (TextView)findViewById(R.id.Status);

            // session count
            TextView countView = (TextView)findViewById(R.id.Count);

            // help email
            TextView helpEmailView = (TextView)findViewById(R.id.HelpEmail);

            // Default status text from getCompleteSession; branches below replace it, and the full
            // branch keeps it as shown.
            String status = completeSession.Status;
            String count = "";

            // get selected orientation
            _WWOrientation orientation = getOrientation();

            // IsMandatory is a Boolean, so the null check comes before unboxing; a mandatory
            // session counts as required only if IsRegistered finds it among the user's
            // registrations.
            if(sessionId.equals(SGA_SESSION) || (completeSession.IsMandatory != null && completeSession.IsMandatory && IsRegistered(completeSession.SessionId))) {
                // mandatory sessions require attendance, show required status
                statusLayout.setBackgroundColor(Color.parseColor("#B53326"));
                status = "* You are required to attend this session";
            } else {
                // session conflicts; registered user and has schedule conflict
                _WWSession conflictedSession = completeSession.Status.equals(getString(R.string.ww_registration_status_user_display_registered)) ?  null : IsSessionConflicted(completeSession);

                // The conflict check is skipped when the user is already registered, so a
                // registered session never shows the conflict banner; IsSessionConflicted also
                // sets conflictId as a side effect.
                if (conflictedSession != null) {
                    statusLayout.setBackgroundColor(Color.parseColor("#B53326"));
                    status = "Session Conflict";
                    goToConflictButton.setVisibility((Button.VISIBLE));
                } else {
                    // determine session capacity status
                    if (completeSession.Status.contains(getString(R.string.ww_registration_status_session_display_full))) {
                        // contains rather than equals, so any status that includes the full
                        // display string, such as a full-with-waitlist text that contains it,
                        // takes this branch and shows no register button.
                        statusLayout.setBackgroundColor(Color.RED);
                        statusView.setTextColor(Color.DKGRAY);
                    } else if (completeSession.Status.equals(getString(R.string.ww_registration_status_user_display_registered))) {
                        // determine unregister button and help email based on end date
                        if(completeSession.RegistrationEndDate != null && !completeSession.RegistrationEndDate.isEmpty() && Utils.isPastIso(completeSession.RegistrationEndDate)) {
                            // Once the registration end date is past, the unregister button is
                            // withheld and the user is pointed to the orientation's help email
                            // instead.
                            status = getString(R.string.ww_registration_end_date_past);
                            statusView.setTextColor(Color.WHITE);
                            statusLayout.setBackgroundColor(Color.DKGRAY);

                            // show help email
                            if (orientation != null) {
                                if (!orientation.HelpEmail.isEmpty())
                                    helpEmailView.setText(orientation.HelpEmail);
                            }
                            // Shown even when there is no orientation or its email is empty, in
                            // which case the view keeps its layout text.
                            helpEmailView.setVisibility(TextView.VISIBLE);
                        } else {
                            // registered green
                            statusLayout.setBackgroundColor(Color.parseColor("#0F9D58"));

                            // show unregister button
                            unregisterButton.setVisibility(Button.VISIBLE);
                        }
                    } else {
                        // show registration button
                        registerButton.setVisibility(Button.VISIBLE);

                        // available blue
                        statusLayout.setBackgroundColor(Color.parseColor("#07294D"));

                        // Every status not matched above reaches this branch and gets the register
                        // button and the available banner.
                        status = "Session is available";

                        // Remaining slots are cap minus current count, e.g. cap 30 and count 12
                        // give 18 shown as 18 of 30; a cap of 0 or less means no limit, so no
                        // count area appears.
                        int sessionCapacity = 0;
                        int sessionCap = completeSession.RegistrationCap;
                        if (sessionCap > 0) {
                            sessionCapacity = completeSession.RegistrationCap - completeSession.RegistrationCount;
                        }

                        // show slots for sessions with capacity
                        if (sessionCap > 0) {
                            // The string resource is a template whose ##AVAILABLE## and ##CAP##
                            // placeholders are replaced with the computed numbers.
                            count = getString(R.string.ww_available_session_slots);
                            count = count.replace("##AVAILABLE##", String.valueOf(sessionCapacity));
                            count = count.replace("##CAP##", String.valueOf(sessionCap));

                            // update count area
                            countLayout.setVisibility(RelativeLayout.VISIBLE);

                            // update position to center
                            countView.setText(count);
                            countView.setGravity(Gravity.CENTER);
                        }
                    }
                }
            }

            // determine if orientation is open or closed
            // open (or admin) = registration enabled; closed = hide registration buttons
            if(orientation != null) {
                // A closed orientation hides registration buttons unless the roles string contains
                // "admin" as a substring; the conflict button is not hidden here but gets no
                // listener in this branch.
                if (!orientation.Status.equals("open") && !roles.contains("admin")) {
                    // hide buttons
                    registerButton.setVisibility(Button.GONE);
                    unregisterButton.setVisibility(Button.GONE);
                } else {
                    // Listeners are attached only here, so with a null orientation the buttons
                    // made visible above stay unresponsive.
                    registerButton.setOnClickListener(registrationOnClickHandler);
                    unregisterButton.setOnClickListener(registrationOnClickHandler);
                    goToConflictButton.setOnClickListener(showConflictOnClickHandler);
                }
            }

            // show status
            statusView.setText(status);
        } catch(Exception e) {
            // Errors are logged; any visibility or colour changes made before the failure remain
            // on screen.
            Log.e(CLASS_NAME + ".getSession", "ERROR: " + e);
        }
    }

    // retrieves session based on list of available sessions for selected orientation
    private _WWCompleteSession getCompleteSession() {
        // Combines the matched session, the user's registration, the location, the track names and
        // the full-session list into one display object. Status starts as available, becomes full,
        // then full-with-waitlist when allowed, and is overridden by registered or waitlisted.
        _WWCompleteSession completeSession = new _WWCompleteSession();

        // Any exception, such as a null TrackIds array, is caught below and the partly filled
        // object is returned, possibly with a null Status that later makes setSessionStatus fail
        // into its own catch.
        try {
            // retrieve session details
            _WWSession session = getSession();
            // getSession, getRegistration and getLocation return fresh empty objects instead of
            // null when nothing matches, so the field reads below do not hit a null reference.
            _WWRegistration registration = getRegistration();
            _WWLocation location = getLocation(session.LocationId);
            String trackListing = "";
            String status = getString(R.string.ww_registration_status_session_display_available);

            // Tracks are joined only when the session lists at least one id; otherwise the listing
            // stays empty and onCreate hides the tracks view.
            if(session.TrackIds.length > 0) {
                trackListing = getTrackListing(session.TrackIds);
            }

            // Side effects on activity state: makeApiCall later needs orientationId, and
            // registrationId identifies the cached entry to remove on unregister.
            orientationId = session.OrientationId;
            // getRegistration never returns null, so when nothing matches this takes the Id of a
            // fresh _WWRegistration.
            if(registration != null) {
                registrationId = registration.Id;
            }

            // transfer session details
            completeSession.SessionId = sessionId;
            completeSession.Title = session.Title;
            completeSession.Description = session.Description;
            completeSession.Sponsor = session.Sponsor;
            completeSession.StartIsoTs = session.StartDate;
            completeSession.EndIsoTs = session.EndDate;
            // Both ISO timestamps are kept raw as well, because IsSessionConflicted compares them
            // in milliseconds.
            completeSession.Time = Utils.formatIsoTime(session.StartDate).trim() + " - " + Utils.formatIsoTime(session.EndDate).trim();;
            completeSession.Date = Utils.formatIsoDate(session.StartDate);
            completeSession.LocationDescription = session.LocationDescription;
            completeSession.LocationName = location.Name;
            completeSession.Latitude = location.Latitude;
            completeSession.Longitude = location.Longitude;
            completeSession.Tracks = trackListing;
            completeSession.ImageUri = session.ImageUri;
            completeSession.IsMandatory = session.IsMandatory;
            completeSession.VideoLink = session.VideoLink;
            completeSession.IsVirtual = session.IsVirtual;
            completeSession.IsDropBy = session.IsDropBy;
            completeSession.RegistrationCap = session.RegistrationCap;
            completeSession.RegistrationCount = session.RegistrationCount;
            completeSession.RegistrationEndDate = session.RegistrationEndDate;

            // use friendly address when it is available
            if(location.AddressFriendly != null) {
                // The friendly address wins when non-empty; otherwise the street address is used,
                // whether the friendly one is null or blank.
                if(!location.AddressFriendly.isEmpty()) {
                    completeSession.Address = location.AddressFriendly;
                } else {
                    completeSession.Address = location.AddressStreet;
                }
            } else {
                completeSession.Address = location.AddressStreet;
            }

            Boolean isRegistered = false;
            Boolean isWaitlisted = false;

            // determine full status
            Boolean isFull = isSessionFull();
            // isSessionFull checks whether this sessionId appears in the cached list of full
            // sessions rather than comparing count and cap.
            if (isFull) {
                status = getString(R.string.ww_registration_status_session_display_full);
            }

            // session may allow waitlist: override status if so
            if(isFull && session.AllowsWaitlist) {
                // A full session that allows a waitlist gets its own status so the user can be
                // offered the waitlist.
                status = getString(R.string.ww_registration_status_session_display_full_allows_waitlist);
            }

            // if user is registered for session, show registered status
            if(registration != null && registration.Status != null) {
                // Only the two known registration statuses change the display; any other
                // registration status leaves the capacity-based status in place.
                if(registration.Status.equals(getString(R.string.ww_registration_status_user_registered))) {
                    isRegistered = true;
                } else if(registration.Status.equals(getString(R.string.ww_registration_status_user_waitlisted))) {
                    isWaitlisted = true;
                }

                // override status with registration status if session is registered or waitlisted
                if(isRegistered || isWaitlisted) {
                    if (isRegistered) {
                        status = getString(R.string.ww_registration_status_user_display_registered);
                    } else if (isWaitlisted) {
                        status = getString(R.string.ww_registration_status_user_display_waitlisted);
                    }
                }
            }

            // transfer session status
            completeSession.Status = status;
        }
        catch(Exception e) {
            // Logged only; the caller always gets an object back, never null.
            Log.e(CLASS_NAME + ".getSession", "ERROR: " + e);
        }

        return completeSession;
    }

    /**
     * determine if session is full
     */
    private Boolean isSessionFull() {
        // Linear scan of the cached full-session list for this sessionId; a missing cache or
        // missing Data array means not full.
        _WWFullSessions fullSessions;
        Boolean isFull = false;
        ObjectCache oCache = new ObjectCache(context, user);
        fullSessions = oCache.getFullSessions();

        if(fullSessions != null && fullSessions.Data != null) {
            for(_WWFullSession session : fullSessions.Data) {
                if (session.Id.equals(sessionId)) {
                    isFull = true;
                    break;
                }
            }
        }

        return isFull;
    }

    /**
     * retrieves a location based on location id
     *
     * @param locationId representing a location per session
     */
    private _WWLocation getLocation(String locationId) {
        // Returns the first location whose Id matches, or an empty _WWLocation when the cache is
        // missing or nothing matches.
        _WWLocation location = new _WWLocation();
        _WWLocations locations;

        ObjectCache oCache = new ObjectCache(context, user);
        locations = oCache.getLocations();

        if(locations != null && locations.Data != null) {
            for (_WWLocation item : locations.Data) {
                if (item.Id.equals(locationId)) {
                    location = item;
                    break;
                }
            }
        }

        return location;
    }

    /**
     * gets selected orientation from shared preferences
     */
    private _WWOrientation getOrientation() {
        // get shared preferences
        SharedPreferences sp = getSharedPreferences("d1ma3", 0);
        // get selected orientation id and name
        String role = sp.getString("ww_role", "");
        // The ww_role preference string, empty by default, is the key passed to the cache's
        // orientation lookup.
        ObjectCache oCache = new ObjectCache(context, user);

        return oCache.getOrientation(role);
    }

    /**
     * gets user registration for the current session; the last match wins
     */
    private _WWRegistration getRegistration() {
        _WWRegistrations registrations;
        // An empty registration, not null, is returned when nothing matches; comparing with
        // sessionId.equals keeps entries with a null SessionId from throwing.
        _WWRegistration foundRegistration = new _WWRegistration();
        ObjectCache oCache = new ObjectCache(context, user);
        registrations = oCache.getRegistrations();

        if(registrations != null && registrations.Data != null) {
            for (_WWRegistration registration : registrations.Data) {
                if(sessionId.equals(registration.SessionId)) {
                    foundRegistration = registration;
                }
            }
        }

        return foundRegistration;
    }

    /**
     * Returns the cached registrations as stored, without filtering by session.
     */
    private _WWRegistrations getRegistrations() {
        ObjectCache oCache = new ObjectCache(context, user);
        return oCache.getRegistrations();
    }

    /**
     * finds the current session among the cached sessions; the last match wins
     */
    private _WWSession getSession() {
        _WWSessions sessions;
        // With no match an empty _WWSession is returned, whose Id and other fields are whatever a
        // new instance holds.
        _WWSession foundSession = new _WWSession();

        ObjectCache oCache = new ObjectCache(context, user);
        sessions = oCache.getSessions();

        if(sessions != null && sessions.Data != null) {
            for (_WWSession session : sessions.Data) {
                if (sessionId.equals(session.Id)) {
                    foundSession = session;
                }
            }
        }

        return foundSession;
    }

    /**
     * Returns the cached session list for the orientation, unfiltered, for the conflict scan.
     */
    private _WWSessions getSessions() {
        ObjectCache oCache = new ObjectCache(context, user);
        return oCache.getSessions();
    }

    /**
     * Walks the cached tag list and, for each tag, appends its name once per matching id, so names
     * come out in tag-list order rather than in trackIds order. Example: tags Arts and Science
     * both matching gives "Arts, Science, ", and the trailing comma and space are cut off before
     * returning.
     */
    private String getTrackListing(String trackIds [])
    {
        _Tags tags;
        String listing = "";

        ObjectCache oCache = new ObjectCache(context, user);
        tags = oCache.getTracks();

        if(tags != null && tags.Data != null) {

            for (_Tag item : tags.Data) {
                for (String trackId : trackIds) {
                    if (item.Id.equals(trackId)) {
                        listing += item.Name + ", ";
                    }
                }
            }
        }

        // remove last comma
        if(listing != null && !listing.isEmpty()) {
            // Removes the final two characters, the ", " added after the last name; an empty
            // listing is returned unchanged.
            listing = listing.substring(0, listing.length() - 2);
        }

        return listing;
    }

    /**
     * determine if a sessionId appears in list of user registrations
     *
     * @param sessionId session to look for
     */
    private Boolean IsRegistered(String sessionId) {
        // Matches on SessionId only, ignoring each registration's Status, and stops at the first
        // hit.
        _WWRegistrations registrations = getRegistrations();
        Boolean isRegistered = false;
        // look for sessionId in an array of registrations
        if(registrations != null) {
            for (_WWRegistration registration : registrations.Data) {
                if (sessionId.equals(registration.SessionId)) {
                    isRegistered = true;
                    break;
                }
            }
        }

        // SGA session
        if(sessionId.equals(SGA_SESSION)) {
            // The SGA sentinel counts as registered whatever the cache holds.
            isRegistered = true;
        }

        return isRegistered;
    }

    /**
     * finds a registered session whose time overlaps the given session
     *
     * @return the conflicting session, or null if there is none
     */
    private _WWSession IsSessionConflicted(_WWCompleteSession session) {
        // Returns the first registered session, in cached list order, whose time range overlaps
        // the given session; drop-by sessions on either side never conflict. The match is also
        // written to conflictId for the go-to-conflict button.
        _WWSession conflictedSession = null;

        _WWSessions sessions = getSessions();
        _WWRegistrations registrations = getRegistrations();

        // look for conflicted appointment sessions between this new appointment
        if(sessions != null && sessions.Data != null) {
            for (_WWSession existingSession : sessions.Data) {
                // skip session being compared
                if(existingSession.Id.equals(session.SessionId)) {
                    // The session is never compared with itself.
                    continue;
                }

                // only compare to registration sessions
                if(registrations != null && IsRegistered(existingSession.Id)) {
                    // Only sessions the user is registered for are compared; IsRegistered fetches
                    // registrations again for each candidate.
                    Long startTime = Utils.getIsoDateMilliseconds(existingSession.StartDate);
                    Long endTime = Utils.getIsoDateMilliseconds(existingSession.EndDate);

                    Long requestedStartTime = Utils.getIsoDateMilliseconds(session.StartIsoTs);
                    Long requestedEndTime = Utils.getIsoDateMilliseconds(session.EndIsoTs);

                    // Overlap test for half-open ranges. Existing 10:00-11:00 and requested
                    // 10:30-11:30 clash because 10:30 < 11:00 and 10:00 < 11:30; requested
                    // 11:00-12:00 does not, since 11:00 < 11:00 fails, so back-to-back sessions
                    // are allowed.
                    if (requestedStartTime < endTime && startTime < requestedEndTime) {
                        // must not be a drop-by
                        if (!session.IsDropBy && !existingSession.IsDropBy) {
                            // The first qualifying session wins and the loop ends, so later
                            // clashes are not reported.
                            conflictedSession = existingSession;
                            conflictId = existingSession.Id;
                            break;
                        }
                    }
                }
            }
        }

        return conflictedSession;
    }

    /**
     * makes api call to add/remove a session registration or to submit a rating
     * @param uri relative api route
     */
    public void makeApiCall(String uri) {

        // check to make sure connection is available before making request
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Requests go out only when the active network reports CONNECTED; otherwise the progress
        // indicator is cleared and the network failover message shown.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            // replace route placeholders with ids
            uri = uri.replace("{USERID}", user);
            // String.replace throws NullPointerException for a null replacement, so user,
            // orientationId and sessionId must be set; registrationId is guarded because register
            // routes have no registration placeholder.
            uri = uri.replace("{ORIENTATIONID}", orientationId);
            uri = uri.replace("{SESSIONID}", sessionId);
            if(registrationId != null) {
                uri = uri.replace("{REGISTRATIONID}", registrationId);
            }

            // prepend api base uri
            String baseUri = getResources().getString(R.string.API_duapp4);
            // The base API address from resources is prepended, so the background tasks receive
            // and sign the full absolute address.
            uri = baseUri + uri;

            // Any route containing "rating" is sent as a PUT of sessionRating; every other route
            // goes to the registration task, which picks POST or DELETE from registrationAction.
            if(uri.contains("rating")) {
                // handle put api call
                AuthPutWWRequest request = new AuthPutWWRequest();
                request.rating = sessionRating;

                // call put api
                request.execute(uri);
            } else {
                // otherwise add/remove registration
                AuthWWRegistrationRequest authRequest = new AuthWWRegistrationRequest();

                // call authreg method
                authRequest.execute(uri);
            }

            // show progress bar
            setProgressBarIndeterminateVisibility(true);
        } else {
            // turn off progress bar
            setProgressBarIndeterminateVisibility(false);

            // Reached when there is no active connected network; no request is started.
            failover(getResources().getString(R.string.failover_network));
        }
    }

    /**
     * makes authenticated GET api call for the selected orientation
     * @param uri relative api route
     */
    public void makeGetApiCall(String uri) {
        // check to make sure connection is available before making request
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same connectivity gate as makeApiCall; only the user and orientation placeholders are
        // substituted.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            // replace route placeholders with ids
            uri = uri.replace("{USERID}", user);
            uri = uri.replace("{ORIENTATIONID}", orientationId);

            // prepend api base uri
            String baseUri = getResources().getString(R.string.API_duapp4);
            uri = baseUri + uri;

            // Its onPostExecute routes the body by whether the address contains "sessions" or
            // "registrations".
            AuthGetWWRequest request = new AuthGetWWRequest();

            request.execute(uri);
        } else {
            // turn off progress bar
            setProgressBarIndeterminateVisibility(false);

            failover(getResources().getString(R.string.failover_network));
        }
    }

    /**
     * Register and join-waitlist append the server's registration; every other action removes the
     * entry whose Id equals registrationId. registrationId still holds the old Id here because
     * registrationActionComplete overwrites it only after this call.
     */
    public void updateRegistrations(_WWRegistrations registrations, _WWRegistration registration) {
        // if user is registering or joining waitlist, add to registration object
        if(registrationAction.equals(getString(R.string.ww_registration_action_user_register)) || registrationAction.equals(getString(R.string.ww_registration_action_user_join_waitlist))) {
            // add registration
            registrations.Data = push(registrations.Data, registration);
        } else {
            // remove registrationId  from registration object
            registrations.Data = remove(registrations.Data, registrationId);
        }

        // store updated registrations in cache
        ObjectCache oCache = new ObjectCache(context, user);
        // The edited list is written back through the object cache so later lookups and
        // IsRegistered see the change.
        oCache.storeRegistrations(registrations);
    }

    /**
     * Copies every element except the one whose Id equals id into an array one shorter. Example
     * ids [a, b, c] with id b: a goes to slot 0, b is skipped, c goes to slot 1, giving [a, c].
     * The id must be present exactly once.
     */
    private static _WWRegistration [] remove(_WWRegistration [] arr, String id) {
        int ix = 0;
        int count = 0;
        // Sized for one removal, so with no match the last copy overruns the new array and throws
        // ArrayIndexOutOfBoundsException.
        _WWRegistration [] newArr = new _WWRegistration[arr.length - 1];
        while(count < arr.length) {
            // if we found a Welcome Week session registration with the id we are looking for remove it
            if(arr[count].Id.equals(id)) {
                // Skipping the match advances only the source index, so the next element shifts
                // into the match's slot.
                ++ count;
            }

            // Stops when the match was the last element, so the copy below never reads past the
            // source array.
            if(count >= arr.length)
                break;

            newArr[ix ++] = arr[count ++];
        }

        return newArr;
    }

    /**
     * Returns a new array one longer with item appended, leaving the input array unchanged.
     */
    private static _WWRegistration [] push(_WWRegistration[] arr,_WWRegistration item) {
        _WWRegistration[] tmp = new _WWRegistration[arr.length+1];

        for(int i=0; i<arr.length; i++)
            tmp[i] = arr[i];

        tmp[arr.length] = item;

        return tmp;
    }

    /**
     * Runs on the main thread after a successful POST or DELETE. It first requests fresh
     * full-session data, which later clears the progress indicator, then parses the response as a
     * registration, updates the status block for the action, and finally stores the edited
     * registration list.
     */
    public void registrationActionComplete(String response) {
        // refresh full sessions
        makeGetApiCall(getResources().getString(R.string.API_WW_Full_Sessions_URI));

        // get current registrations
        _WWRegistrations registrations = getRegistrations();
        Gson gson= new Gson();

        // convert response string to registration object
        Type type = new TypeToken<_WWRegistration>(){}.getType();
        // Gson returns null for an empty body, which skips the cache update below while the screen
        // is still changed.
        _WWRegistration registration = gson.fromJson(response, type);

        // get ui controls for submit button
        TextView statusView = (TextView)findViewById(R.id.Status);
        Button unregisterButton = (Button)findViewById(R.id.UnregisterBtn);
        Button registerButton = (Button)findViewById(R.id.RegisterBtn);
        RelativeLayout statusLayout = (RelativeLayout)findViewById(R.id.StatusLayout);

        if(registrationAction != null && !registrationAction.isEmpty()) {
            // if user is registering for session, change layout to green and hide register button
            if (registrationAction.equals(getString(R.string.ww_registration_action_user_register))) {
                // Register flips the status to the registered green and swaps the register button
                // for the unregister button.
                statusLayout.setBackgroundColor(Color.parseColor("#0F9D58"));
                statusView.setTextColor(Color.WHITE);
                statusView.setText(getString(R.string.ww_registration_status_user_display_registered));

                // toggle registration buttons
                registerButton.setVisibility(Button.GONE);
                unregisterButton.setVisibility(Button.VISIBLE);
            } else if (registrationAction.equals(getString(R.string.ww_registration_action_user_join_waitlist))) {
                // waitlisted for session
                statusLayout.setBackgroundColor(Color.parseColor("#FFC600"));
                // Join-waitlist only recolours and relabels the status; the buttons are left
                // unchanged.
                statusView.setTextColor(Color.DKGRAY);
                statusView.setText(getString(R.string.ww_registration_status_user_display_waitlisted));
            } else if(registrationAction.equals(getString(R.string.ww_registration_action_user_unregister)) || registrationAction.equals(getString(R.string.ww_registration_action_user_leave_waitlist))) {
                // unregistered from session
                statusLayout.setBackgroundColor(Color.DKGRAY);
                // Unregister and leave-waitlist both show the dropped status and hide the
                // unregister button.
                statusView.setTextColor(Color.WHITE);
                statusView.setText(getString(R.string.ww_registration_status_user_display_dropped));

                // hide unregister button
                unregisterButton.setVisibility(Button.GONE);
            }

            // update registrations object; the user's first registration starts the cache
            if (registration != null) {
                // When nothing is cached yet, an empty Data array is created so push has an array
                // to copy.
                if (registrations == null) {
                    registrations = new _WWRegistrations();
                    registrations.Data = new _WWRegistration[0];
                }
                // For unregister actions this removes the entry matching registrationId before it
                // is replaced below.
                updateRegistrations(registrations, registration);
                // a later action in this visit acts on this registration
                registrationId = registration.Id;
            }
        }
    }

    /**
     * Turns the progress indicator on before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // show progress bar
        setProgressBarIndeterminateVisibility(true);

        super.onBackPressed();
    }

    // inner class for authenticated POSTs and DELETEs
    private class AuthWWRegistrationRequest extends AsyncTask<String, Void, List<String>> {
        /**
         * Connection attempts give up after 3000 ms; socket reads and waiting for a pooled
         * connection allow 30000 ms.
         */
        private final static int REGISTRATION_TIMEOUT = 3 * 1000;
        private final static int WAIT_TIMEOUT = 30 * 1000;

        /**
         * Sends each given address, normally one, with a signed Authorization header. A success
         * adds four strings: body, address, an empty ETag and the status code. Failures and
         * exceptions add nothing, so an empty list tells onPostExecute the call failed.
         */
        @Override
        protected List<String> doInBackground(String... uris) {

            List<String> responses= new ArrayList<>();
            String response = "";

            for (String uri : uris) {
                try {
                    HttpClient client = new DefaultHttpClient();

                    HttpParams httpParameters = client.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
                    ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);

                    // get api credentials
                    SharedPreferences sp = getSharedPreferences("d1ma3", 0);
                    // Credentials come from shared preferences; missing values default to empty
                    // strings and are still sent.
                    String authUser = sp.getString("user", "");
                    String authKey = sp.getString("authKey", "");

                    // add authorization header
                    // build hash using relative uri and timestamp
                    String date = Utils.getUTCdatetimeAsString();
                    // The signed input is the full address passed to the task, base included,
                    // followed by the UTC timestamp, with the stored key; the same timestamp is
                    // sent in the header.
                    String hash = Utils.generateHash(authKey, uri + date);
                    // Header shape is "amx user:hash:timestamp"; newlines are stripped from the
                    // hash because a header value must stay on one line.
                    String authHeader = "amx " + authUser + ":" + hash.replace("\n","") + ":" + date;

                    // Remains null when the action matches neither branch, and the status read
                    // below then throws into the catch, producing an empty result.
                    HttpResponse httpResponse = null;

                    // for a users session registration action
                    if(registrationAction.equals(getString(R.string.ww_registration_action_user_register)) || registrationAction.equals(getString(R.string.ww_registration_action_user_join_waitlist))) {
                        // register for session
                        String body = "{\"studentId\":\"" + authUser + "\"}";

                        // Body is built by concatenation, e.g. user s123 gives
                        // {"studentId":"s123"}.
                        StringEntity postBody = new StringEntity(body);
                        postBody.setContentEncoding("UTF-8");
                        postBody.setContentType("application/json");

                        HttpPost aPost = new HttpPost(uri);

                        aPost.setEntity(postBody);
                        aPost.setHeader("Accept","application/json");
                        aPost.setHeader("Authorization", authHeader);

                        httpResponse = client.execute(aPost);
                    } else if(registrationAction.equals(getString(R.string.ww_registration_action_user_unregister)) || registrationAction.equals(getString(R.string.ww_registration_action_user_leave_waitlist))) {
                        // unregister from session
                        HttpDelete aDelete = new HttpDelete(uri);
                        aDelete.setHeader("Accept","application/json");
                        aDelete.setHeader("Authorization", authHeader);

                        httpResponse = client.execute(aDelete);
                    }

                    StatusLine statusLine = httpResponse.getStatusLine();
                    // Both 200 and 201 count as success, since creating a registration may answer
                    // with either.
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK || statusLine.getStatusCode() == HttpStatus.SC_CREATED) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        httpResponse.getEntity().writeTo(out);
                        out.close();

                        response = out.toString();

                        // Order matters: onPostExecute reads these by index 0 to 3.
                        responses.add(response);
                        responses.add(uri);
                        responses.add("");
                        responses.add(String.valueOf(statusLine.getStatusCode()));

                    } else {
                        //Closes the connection.
                        httpResponse.getEntity().getContent().close();
                        // Non-success responses have their content stream closed and are logged;
                        // nothing is added to the list.
                        Log.e(CLASS_NAME + ".authReg", "Closing connection: " + statusLine.getReasonPhrase());
                    }
                } catch (Exception e) {
                    // Exceptions are swallowed here, leaving the list empty so the failure toast
                    // appears.
                    e.printStackTrace();
                }
            }

            return responses;
        }

        /**
         * Success passes only the body to registrationActionComplete and leaves the progress
         * indicator running for the follow-up GET. Failure toasts the action text, re-enables both
         * registration buttons so the user can retry, and clears the indicator.
         */
        @Override
        protected void onPostExecute(List<String> responses) {
            String httpResponseText;
            String apiUri;
            String eTag;
            String apiStatus;
            // check for valid response
            if (responses.size() > 0) {
                // retrieve parameters
                httpResponseText = responses.get(0);
                apiUri = responses.get(1);
                eTag= responses.get(2);
                apiStatus= responses.get(3);

                // execute completed task
                registrationActionComplete(httpResponseText);
            } else {
                // turn off progress bar
                Toast.makeText(getApplicationContext(), "Unable to " + registrationAction + " at this time", Toast.LENGTH_SHORT).show();
                // allow the user to try again
                findViewById(R.id.RegisterBtn).setClickable(true);
                findViewById(R.id.UnregisterBtn).setClickable(true);
                setProgressBarIndeterminateVisibility(false);
            }
        }
    }

    // inner class for authenticating GETs
    private class AuthGetWWRequest extends AsyncTask<String, Void, List<String>> {
        /**
         * Same timeouts as the registration task: 3000 ms to connect, 30000 ms for reads and
         * connection-pool waits.
         */
        private final static int REGISTRATION_TIMEOUT = 3 * 1000;
        private final static int WAIT_TIMEOUT = 30 * 1000;

        /**
         * Signed GET for each address; a 200 adds three strings, body, address and ETag, and
         * anything else adds nothing.
         */
        @Override
        protected List<String> doInBackground(String... uris) {

            List<String> responses= new ArrayList<>();
            String response = "";
            // Declared outside the loop, so with several addresses a later response without an
            // ETag would reuse the previous one.
            String eTag= "";

            for (String uri : uris) {
                try {
                    HttpClient client = new DefaultHttpClient();

                    HttpParams httpParameters = client.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
                    ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);

                    // get api credentials
                    SharedPreferences sp = getSharedPreferences("d1ma3", 0);
                    String authUser = sp.getString("user", "");
                    String authKey = sp.getString("authKey", "");

                    // add authorization header
                    // build hash using relative uri and timestamp
                    String date = Utils.getUTCdatetimeAsString();
                    String hash = Utils.generateHash(authKey, uri + date);
                    String authHeader = "amx " + authUser + ":" + hash.replace("\n","") + ":" + date;

                    // get response
                    HttpGet aGet = new HttpGet(uri);
                    aGet.setHeader("Accept","application/json");
                    aGet.setHeader("Authorization", authHeader);

                    HttpResponse httpResponse = client.execute(aGet);

                    // get ETag
                    Header header = httpResponse.getFirstHeader("ETag");
                    // The ETag is read before the status check and is returned only alongside a
                    // successful body.
                    if(header != null) {
                        eTag = header.getValue();
                    }

                    // get status line
                    StatusLine statusLine = httpResponse.getStatusLine();

                    // Only 200 is accepted here; other codes close the content stream and log the
                    // reason phrase.
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        httpResponse.getEntity().writeTo(out);
                        out.close();

                        response = out.toString();

                        responses.add(response);
                        responses.add(uri);
                        responses.add(eTag);
                    } else {
                        //Closes the connection.
                        httpResponse.getEntity().getContent().close();
                        Log.e(CLASS_NAME + ".authGet", "Closing connection: " + statusLine.getReasonPhrase());
                    }
                } catch (Exception e) {

                    Log.e(CLASS_NAME + ".authGet", "ERROR: " + e.toString());
                }
            }

            return responses;
        }

        /**
         * Dispatches the body by route: addresses containing "sessions", compared in lower case,
         * are checked first, so a route containing both words goes to full sessions.
         */
        @Override
        protected void onPostExecute(List<String> responses) {
            String httpResponseText;
            String apiUri;
            String eTag;

            // check for valid response
            if (responses != null && responses.size() > 0) {
                // retrieve parameters
                httpResponseText = responses.get(0);
                apiUri= responses.get(1);
                eTag = responses.get(2);

                // send response for de-serialization based on uri route
                if(apiUri.toLowerCase().contains("sessions")) {
                    // The full-sessions path is the one that clears the progress indicator started
                    // by makeApiCall.
                    deserializeFullSessions(httpResponseText);
                } else if(apiUri.toLowerCase().contains("registrations")) {
                    deserializeRegistrations(httpResponseText);
                }
            }
        }
    }

    /**
     * Hands the raw JSON to the object cache to parse and store, then clears the progress
     * indicator that has run since makeApiCall.
     */
    private void deserializeFullSessions(String response) {
        // call object cache to deserialize response and store object
        ObjectCache oCache = new ObjectCache(context, user);
        oCache.deserializeFullSessions(response);

        // turn off progress bar
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Parses and stores registrations through the object cache; unlike the full-sessions path it
     * leaves the progress indicator alone.
     */
    private void deserializeRegistrations(String response) {
        // call object cache to deserialize response and store object
        ObjectCache oCache = new ObjectCache(context, user);
        oCache.deserializeRegistrations(response);
    }

    /**
     * PUT task for a session rating; makeApiCall sets the rating field before execute, and the
     * body carries it as {"Rating": value}.
     */
    private class AuthPutWWRequest extends AsyncTask<String, Void, List<String>> {
        private final static int REGISTRATION_TIMEOUT = 3 * 1000;
        private final static int WAIT_TIMEOUT = 30 * 1000;
        public String rating;

        @Override
        protected List<String> doInBackground(String... uris) {

            List<String> responses= new ArrayList<>();
            String response = "";

            for (String uri : uris) {
                try {
                    HttpClient client = new DefaultHttpClient();

                    HttpParams httpParameters = client.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
                    ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);

                    // get api credentials
                    SharedPreferences sp = getSharedPreferences("d1ma3", 0);
                    String authUser = sp.getString("user", "");
                    String authKey = sp.getString("authKey", "");

                    // add authorization header
                    // build hash using relative uri and timestamp
                    String date = Utils.getUTCdatetimeAsString();
                    String hash = Utils.generateHash(authKey, uri + date);
                    String authHeader = "amx " + authUser + ":" + hash.replace("\n","") + ":" + date;

                    // put the session rating
                    HttpPut aput = new HttpPut(uri);
                    aput.setHeader("Accept","application/json");
                    aput.setHeader("Authorization", authHeader);

                    // build json body with the rating
                    JSONObject json = new JSONObject();
                    // JSONObject.put removes the key when the value is null, so a null rating
                    // sends an empty object.
                    json.put("Rating", rating);

                    // convert to string for client
                    StringEntity postBody = new StringEntity(json.toString());
                    postBody.setContentEncoding("UTF-8");
                    postBody.setContentType("application/json");

                    // add to put call
                    aput.setEntity(postBody);

                    // execute put
                    HttpResponse httpResponse = client.execute(aput);

                    StatusLine statusLine = httpResponse.getStatusLine();

                    // Only 200 counts as success; a success adds body, address and an empty ETag,
                    // matching the other tasks' layout.
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        // get the response
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        httpResponse.getEntity().writeTo(out);
                        out.close();

                        response = out.toString();

                        responses.add(response);
                        responses.add(uri);
                        responses.add("");

                    } else {
                        //Closes the connection.
                        httpResponse.getEntity().getContent().close();
                        Log.e(CLASS_NAME + ".authPut", "Closing connection: " + statusLine.getReasonPhrase());
                    }
                } catch (Exception e) {
                    Log.e(CLASS_NAME + ".authPut", "ERROR: " + e.toString());
                }
            }

            return responses;
        }

        /**
         * Shows a thank-you toast when any response came back and an error toast otherwise; in
         * both cases the progress indicator is cleared.
         */
        @Override
        protected void onPostExecute(List<String> responses) {
            String response = "";
            String apiUri;

            // check for valid response
            if (responses != null && responses.size() > 0) {
                // retrieve parameters
                response = responses.get(0);
                // The body is only logged; nothing from the response changes the screen or the
                // cache.
                apiUri = responses.get(1);

                // execute completed task
                Log.d(CLASS_NAME + ".authPut", "Response: " + response);

                // display thanks
                Toast.makeText(getApplicationContext(), "Thanks for rating this session", Toast.LENGTH_SHORT).show();
            } else {
                // display error
                Toast.makeText(getApplicationContext(), "Unable to submit rating at this time", Toast.LENGTH_SHORT).show();
            }

            // turn off progress bar
            setProgressBarIndeterminateVisibility(false);
        }
    }
}
