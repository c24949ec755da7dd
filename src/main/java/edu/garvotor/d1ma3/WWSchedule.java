/*
 * Builds the user's welcome-week agenda: each cached session that has a matching registration
 * becomes a row under a per-day date header, and a synthetic entry is added for the SGA
 * appointment when one is cached. All data comes from new ObjectCache instances keyed by the user.
 * updatePage rebuilds the whole ww_schedule layout each time it runs, from onCreate and again from
 * every onResume. The action-bar spinner, refresh item and Back all route through WWSplash, the
 * Grid segment opens WWScheduleGrid, and tapping a row opens WWSession with that row's session id.
 * A header dated today becomes the scroll target once layout has finished.
 */
package edu.garvotor.d1ma3;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._SGAAppointment;
import edu.garvotor.d1ma3.Models._Tag;
import edu.garvotor.d1ma3.Models._Tags;
import edu.garvotor.d1ma3.Models._WWLocation;
import edu.garvotor.d1ma3.Models._WWLocations;
import edu.garvotor.d1ma3.Models._WWOrientation;
import edu.garvotor.d1ma3.Models._WWRegistration;
import edu.garvotor.d1ma3.Models._WWRegistrations;
import edu.garvotor.d1ma3.Models._WWSession;
import edu.garvotor.d1ma3.Models._WWSessions;
import edu.garvotor.d1ma3.Widgets.SegmentedControlButton;

import java.util.ArrayList;
import java.util.HashMap;

public class WWSchedule extends D1Activity {
    /**
     * Used as both the id and the session id of the synthetic SGA entries, and checked throughout
     * updatePage to pick the non-ISO date and time formatters for that entry alone.
     */
    private String SGA_SESSION = "SGA_SESSION";
    private int selectedItem;
    public static final String ACTIVITY_NAME = "Welcome Week Schedule";
    private final String FAILOVER_MSG = "Could not load Welcome Week Schedule at this time. Try hitting the refresh button in the upper right corner.";
    public static final String CLASS_NAME = "WWSchedule";
    private int mNavCount = 0;
    private int mNavInitializedCount = 0;
    private Context context = this;
    /**
     * Used only in onCreate to log that the agenda was opened.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public boolean onCreateOptionsMenu( Menu menu )
    {
        super.onCreateOptionsMenu( menu );
        try {
            menu.add( "refresh" )
                    .setOnMenuItemClickListener( reloadData )
                    .setIcon( R.drawable.ic_action_refresh )
                    .setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
        } catch (Exception ex) {
            Log.e( CLASS_NAME + ".onCreateOpt", "ERROR: " + ex.getMessage() );
        }
        return true;
    }

    /**
     * Refresh goes through WWSplash, passing this class as the route together with the forceReload
     * flag, rather than restarting this activity directly.
     */
    private final MenuItem.OnMenuItemClickListener reloadData = new MenuItem.OnMenuItemClickListener() {
        public boolean onMenuItemClick( MenuItem item ) {
            Intent i = new Intent().setClass( context, WWSplash.class );
            i.putExtra("route", CLASS_NAME);
            i.putExtra("forceReload", true);
            startActivity( i );
            return true;
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Logged before the try block, so the event is recorded even when building the page fails.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.welcome_week_schedule_agenda_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        try {
            // The splash layout is shown first; updatePage later replaces it with ww_schedule.
            setContentView( R.layout.splash );

            //Enable possibility of going backward
            ArrayAdapter<CharSequence> nav = ArrayAdapter.createFromResource( this, R.array.welcome_week_sections, R.layout.sm_txt_spinner );

            // Index 1 of welcome_week_sections is this screen; the listener's last branch treats
            // it as staying here and only hides the progress indicator.
            selectedItem = 1;
            final ActionBar actionBar = getActionBar();
            actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_LIST );

            actionBar.setListNavigationCallbacks( nav, new ActionBar.OnNavigationListener() {
                public boolean onNavigationItemSelected( int position, long id ) {
                    if (mNavInitializedCount < mNavCount)
                    {
                        mNavInitializedCount++;
                    } else {
                        selectedItem = position;

                        SharedPreferences preferences = getSharedPreferences( "d1ma3", Context.MODE_PRIVATE );
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt( "ww_nav_spinner_selectedItem", position );
                        // commit writes synchronously, so the saved index is stored before the
                        // next activity is started.
                        editor.commit();

                        // Index 0 opens WWSplash with no route, index 2 routes it to "WWSessions",
                        // and index 3 routes it to the photos screen.
                        Intent i = new Intent().setClass( context, WWSplash.class );
                        setProgressBarIndeterminateVisibility( Boolean.TRUE );
                        if (position == 0) {
                            startActivity( i );
                        } else if (position == 2) {
                            i.putExtra( "route", "WWSessions" );
                            startActivity( i );
                        } else if (position == 3) {
                            i.putExtra( "route", WWPhotos.CLASS_NAME );
                            startActivity( i );
                        } else {
                            setProgressBarIndeterminateVisibility( Boolean.FALSE );
                        }
                    }
                    return true;
                }
            } );
            actionBar.setSelectedNavigationItem( selectedItem );

            // A null orientation throws here, and the catch shows FAILOVER_MSG instead of the
            // schedule.
            actionBar.setTitle( getOrientation().Name.toUpperCase() );

            updatePage(getSessions());

        } catch (Exception ex) {
            Log.e( CLASS_NAME + ".onCreate", "ERROR: " + ex.getMessage() );
            failover(FAILOVER_MSG);
        }
    }

    /**
     * Called on every resume, so returning from WWSession or WWScheduleGrid redraws the page with
     * whatever the cache holds at that moment.
     */
    private void loadSchedule() {
        updatePage(getSessions());
    }

    public void onResume() {
        super.onResume();
        loadSchedule();
    }

    public void updatePage() {
        updatePage(getSessions());
    }

    /**
     * Replaces the content view, adds the Agenda and Grid segment buttons, then fills the results
     * layout with date headers and one single-row ListView per matched session. With null sessions
     * or null Data, only the buttons are shown. With null registrations, the no-scheduled-sessions
     * message is shown instead. Any exception ends in FAILOVER_MSG.
     */
    public void updatePage(_WWSessions sessions) {
        setProgressBarIndeterminateVisibility(Boolean.FALSE);

        // The font is used only for the date headers.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

        // Setting the view on every call discards the rows from a previous call, so a refresh
        // never stacks duplicate rows.
        setContentView(R.layout.ww_schedule);
        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollview);
        LinearLayout resultsLayout = (LinearLayout) findViewById(R.id.results);
        // Starts as a detached view whose bottom is 0, so when no header falls on today the later
        // scroll goes to the top.
        View focusView = new View(this);
        // Converts 10dp to pixels with rounding: at density 1.5, 10 × 1.5 + 0.5 = 15.5, which
        // truncates to 15; at density 2 the result is 20.
        final int px10 = (int)(10 * getResources().getDisplayMetrics().density + 0.5f);

        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowLayoutParams.setMargins(0,0,0,0);
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayoutParams.setMargins(0, px10, px10, 0);

        getSharedPreferences("d1ma3", Context.MODE_PRIVATE);

        //Create buttons
        SegmentedControlButton segAgenda = new SegmentedControlButton(this);
        segAgenda.setText("Agenda");
        // Agenda is the view already on screen, so it starts checked and gets no listener; only
        // Grid navigates.
        segAgenda.setChecked(true);

        SegmentedControlButton segGrid = new SegmentedControlButton(this);
        segGrid.setText("Grid");
        segGrid.setChecked(false);
        segGrid.setOnClickListener(changeViewHandler);
        // changeViewHandler checks this tag to choose the grid screen.
        segGrid.setTag("Grid");
        RadioGroup scb = (RadioGroup) findViewById(R.id.scb);
        scb.addView(segAgenda);
        scb.addView(segGrid);

        try {
            if (sessions != null && sessions.Data != null) {
                // Sessions are grouped under a date header per day, in the order they arrive.
                _WWLocations locations = getLocations();

                _WWRegistrations registrations = getRegistrations();
                // Each track is stored under both its name and its id, giving a lookup in either
                // direction.
                HashMap<String, String> tagHashMap = new HashMap<String, String>();
                _Tags tracks = getTracks();
                if (tracks != null && tracks.Data.length > 0)
                {
                    for (_Tag track : tracks.Data)
                    {
                        tagHashMap.put(track.Name, track.Id);
                        tagHashMap.put(track.Id, track.Name);
                    }
                }
                if (registrations != null && registrations.Data != null)
                {
                    // When an SGA appointment is cached, a registration and a session sharing the
                    // SGA_SESSION id are appended. The nested loop below then pairs them like any
                    // registered session. Their times come from the appointment's start and end
                    // dates.
                    _SGAAppointment sga = getSGA();
                    if (sga != null) {
                        _WWRegistration reg = new _WWRegistration();
                        reg.Id = SGA_SESSION;
                        reg.SessionId = SGA_SESSION;
                        reg.StudentId = this.user;
                        reg.Start = sga.AppointmentStartDate;
                        reg.End = sga.AppointmentEndDate;
                        registrations.Data = Utils.append(registrations.Data, reg);

                        _WWSession sess = new _WWSession();
                        sess.Id = SGA_SESSION;
                        sess.Title = sga.ActivityName;
                        sess.Description = sga.ActivityDescriptionHTML;
                        sess.StartDate = sga.AppointmentStartDate;
                        sess.EndDate = sga.AppointmentEndDate;
                        sessions.Data = Utils.append(sessions.Data, sess);
                    }
                    String lastDate = "";

                    // Sessions keep their cache order, with the SGA entry last. Each registration
                    // whose SessionId equals the session's Id yields one row, so two matching
                    // registrations would give two rows.
                    for (_WWSession session : sessions.Data)
                    {
                        for (_WWRegistration reg : registrations.Data)
                        {
                            if (session.Id.equals(reg.SessionId))
                            {
                                TextView dateTxt = new TextView(this);
                                String status = reg.Status;

                                // Sessions without a start date are not shown
                                if (session.StartDate == null) {
                                    // continue moves on to the next registration, dropping the
                                    // TextView just created.
                                    continue;
                                }
                                String startDateFormat;
                                if (session.Id.equals(SGA_SESSION)) {
                                    startDateFormat = Utils.formatDate(session.StartDate);
                                } else {
                                    startDateFormat = Utils.formatIsoDate(session.StartDate);
                                }
                                // A header is added when the formatted start date does not contain
                                // the previous row's date. The length check is needed because
                                // every string contains "", so without it the first row would
                                // never get a header. For example, after a row on day A, another
                                // row on A adds nothing, and a row on day B adds a B header.
                                if (!startDateFormat.contains(lastDate) || lastDate.length() == 0) {
                                    dateTxt.setTypeface(font);
                                    String displayText;
                                    if (session.Id.equals(SGA_SESSION)) {
                                        if (!Utils.isToday(session.StartDate)) {
                                            // The header text is the formatted date without its
                                            // last six characters. A session dated today shows
                                            // TODAY instead and becomes the scroll target.
                                            displayText = startDateFormat.substring(0, startDateFormat.length() - 6);
                                        }
                                        else
                                        {
                                            displayText = "TODAY";
                                            focusView = dateTxt;
                                        }
                                    } else {
                                        if (!Utils.isTodayIsoDate(session.StartDate)) {
                                            displayText = startDateFormat.substring(0, startDateFormat.length() - 6);
                                        }
                                        else
                                        {
                                            displayText = "TODAY";
                                            focusView = dateTxt;
                                        }
                                    }
                                    dateTxt.setText(displayText.toUpperCase());
                                    dateTxt.setTextColor(Color.parseColor("#686868"));
                                    dateTxt.setTextSize(14);
                                    dateTxt.setLayoutParams(headerLayoutParams);
                                    resultsLayout.addView(dateTxt);
                                }

                                ListView content = new ListView(this);
                                HashMap<String,String> temp = new HashMap<String,String>();
                                ArrayList<HashMap<String,String>> values  = new ArrayList<HashMap<String,String>>();

                                // Builds the start-to-end time range from trimmed times joined by
                                // " - ", using the ISO formatter except for the SGA entry.
                                String start = session.Id.equals(SGA_SESSION) ? Utils.formatTime(session.StartDate).trim() + " - " + Utils.formatTime(session.EndDate).trim() : Utils.formatIsoTime(session.StartDate).trim() + " - " + Utils.formatIsoTime(session.EndDate).trim();
                                temp.put("id", session.Id);
                                temp.put("time", start);
                                temp.put("title", session.Title);
                                temp.put("status", status);

                                // Only time, title and locationName are bound into the row layout.
                                String[] from = {"time", "title", "locationName"};
                                int[] to = {R.id.time, R.id.title, R.id.location};

                                // The adapter keeps a reference to the values list, so the map
                                // added to it after setAdapter is what the row displays.
                                SimpleAdapter adapter =
                                        new SimpleAdapter(this, values, R.layout.ww_sessions_3_row, from, to);

                                content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                content.setBackgroundColor(Color.WHITE);
                                content.setAdapter(adapter);
                                content.setOnItemClickListener(clickHandler);

                                // The first location whose Id equals the session's LocationId
                                // names the row; with no match, SimpleAdapter shows an empty
                                // location field.
                                if (locations != null && locations.Data.length > 0) {
                                    for (_WWLocation location : locations.Data) {
                                        if (location.Id.equals(session.LocationId)) {
                                            temp.put("locationName", location.Name);
                                            break;
                                        }
                                    }
                                }
                                values.add(temp);

                                // These wrap-content params replace the MATCH_PARENT params set a
                                // few lines above, so the later setting is the one that applies.
                                content.setLayoutParams(rowLayoutParams);
                                content.setSelector(android.R.color.transparent);
                                resultsLayout.addView(content);
                                if (session.Id.equals(SGA_SESSION)) {
                                    // lastDate uses the same formatter as the header check, so the
                                    // next comparison is between strings of the same format.
                                    lastDate = Utils.formatDate(session.StartDate);
                                } else {
                                    lastDate = Utils.formatIsoDate(session.StartDate);
                                }
                            }
                        }
                    }
                    // Called after every row has been added, so the scroll can target the TODAY
                    // header wherever it landed.
                    focusOnView(scrollView, focusView);
                } else {
                    failover(getString(R.string.ww_registration_status_app_display_no_scheduled_sessions));
                }
            }
        } catch (Exception ex) {
            Log.e(CLASS_NAME + ".updatePage", "ERROR: " + ex.getMessage());
            failover(FAILOVER_MSG);
        }
        setProgressBarIndeterminateVisibility(Boolean.FALSE);
    }

    private final void focusOnView(final ScrollView scroll, final View focus){
        // Posting defers the scroll until the pending layout pass has run, when the target's
        // getBottom holds its real position.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scroll.scrollTo(0, focus.getBottom());
            }
        });
    }

    /**
     * Each getter creates its own ObjectCache from the context and the user, so nothing is held
     * between calls.
     */
    private _Tags getTracks() {
        ObjectCache oCache = new ObjectCache( context, this.user );
        return oCache.getTracks();
    }

    private _WWLocations getLocations() {
        ObjectCache oCache = new ObjectCache( context, this.user );
        return oCache.getLocations();
    }

    private _WWRegistrations getRegistrations()
    {
        ObjectCache oCache = new ObjectCache( context, this.user );
        return oCache.getRegistrations();
    }

    private _WWSessions getSessions()
    {
        ObjectCache oCache = new ObjectCache( context, this.user );
        return oCache.getSessions();
    }

    private _SGAAppointment getSGA() {
        ObjectCache oCache = new ObjectCache( context, this.user );
        return oCache.getSGA();
    }

    /**
     * Reads the role saved under ww_role, empty if never set, and asks the cache for that role's
     * orientation.
     */
    private _WWOrientation getOrientation() {
        SharedPreferences preferences = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
        String role = preferences.getString("ww_role", "");

        ObjectCache oCache = new ObjectCache(context, this.user);
        return oCache.getOrientation(role);
    }

    /**
     * super is not called, so Back opens WWSplash instead of finishing this activity.
     */
    @Override
    public void onBackPressed () {
        try {
            Intent i = new Intent().setClass( this, WWSplash.class );
            startActivity( i );
        } catch (Exception ex) {
            Log.e( CLASS_NAME + ".onBack", "ERROR: " + ex.getMessage() );
        }
    }

    private View.OnClickListener changeViewHandler = new View.OnClickListener() {
        @SuppressLint("NewApi")
        public void onClick(View v) {
            Intent i = null;
            // Only segGrid has this listener, and its tag is "Grid".
            if (v.getTag().equals("Grid")) {
                i = new Intent().setClass( context, WWScheduleGrid.class );
            }
            startActivity( i );
        }
    };

    private AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {
        @SuppressLint("NewApi")
        public void onItemClick(AdapterView<?> parent, View listItem, int position, long id) {
            try {
                listItem.setClickable(false);

                // The item is the map built in updatePage. Its id, which is SGA_SESSION for the
                // appointment row, is passed to WWSession as sessionId.
                HashMap<String, String> map = (HashMap<String,String>)parent.getItemAtPosition(position);
                Intent i = new Intent().setClass( context, WWSession.class );
                i.putExtra("sessionId", map.get("id"));
                startActivity( i );
            } catch (Exception ex) {
                Log.e( CLASS_NAME + ".clickHandler", "ERROR: " + ex.getMessage() );
            }
        }
    };
}
