/*
 * Shows the signed-in student's registered Welcome Week sessions, and an SGA appointment when one
 * exists, as a three-day grid where each session is a box whose offset and height follow its start
 * and end times. onCreate sets up analytics, the action-bar section list and the title, then calls
 * updatePage, which rebuilds the whole screen from cached sessions and registrations. The visible
 * window is kept in the "d1ma3" SharedPreferences. The arrow handler stores a swipe direction
 * there and calls updatePage, which applies the shift, saves the new start day and clears the
 * direction. Because onResume also calls loadSchedule, the page is built again every time the
 * activity returns to the front.
 */
package edu.garvotor.d1ma3;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._SGAAppointment;
import edu.garvotor.d1ma3.Models._WWOrientation;
import edu.garvotor.d1ma3.Models._WWRegistration;
import edu.garvotor.d1ma3.Models._WWRegistrations;
import edu.garvotor.d1ma3.Models._WWSession;
import edu.garvotor.d1ma3.Models._WWSessions;
import edu.garvotor.d1ma3.Widgets.SegmentedControlButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class WWScheduleGrid extends D1ChildActivity {
    
    public static final String CLASS_NAME = "WWGrid", ACTIVITY_NAME = "Welcome Week Schedule Grid";
    private final String FAILOVER_MSG = "Could not load Welcome Week Schedule Grid at this time.";
    /**
     * Used as both Id and SessionId of the synthetic SGA registration and session, so the matching
     * loops pair them. It also tells the parsers to use Utils.getDateFromServerTimestamp instead
     * of the ISO pattern.
     */
    private String SGA_SESSION = "SGA_SESSION";
    /**
     * Kept so the anonymous listeners below can build Intents without qualifying the outer
     * instance.
     */
    private Context context = this;
    /**
     * Static, so it is shared by every instance; getDaysBetweenDates overwrites it with the
     * formatted earliest start.
     */
    private static String defaultDay = "";
    /**
     * The navigation listener skips events while mNavInitializedCount is below mNavCount. This
     * class never changes mNavCount, so with both at 0 the first event is already handled.
     */
    private int selectedItem, mNavCount=0, mNavInitializedCount=0;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Logs one SELECT_CONTENT event per creation, naming this screen through a string
        // resource.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getString(R.string.welcome_week_schedule_grid_en));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Any exception during setup, including a null action bar or orientation, ends in the
        // failover message instead of a crash.
        try {
            // create spinner for nav
            ArrayAdapter<CharSequence> mSpinnerAdapter = ArrayAdapter.createFromResource(
                    this, R.array.welcome_week_sections,
                    R.layout.sm_txt_spinner);
            // Enabling dropdown list navigation for the action bar.
            selectedItem = 1;
            final ActionBar actionBar = getActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            // Stores the chosen index, then opens WWSplash with a "route" extra: none for 0,
            // "WWSessions" for 2, "WWPhotos" for 3. Index 1 is this grid, so choosing it only
            // turns the spinner off again.
            ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {

                @Override
                public boolean onNavigationItemSelected(int position, long itemId) {
                    // skip the initial selection events
                    if(mNavInitializedCount < mNavCount){
                        mNavInitializedCount++;
                    }else{
                        selectedItem = position;
                        // save selected item to prefs
                        SharedPreferences prefs = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor= prefs.edit();
                        editor.putInt("ww_nav_spinner_selectedItem", position);
                        // commit writes synchronously, so the index is stored before the next
                        // activity is started.
                        editor.commit();
                        Intent intent = new Intent().setClass(context, WWSplash.class);
                        setProgressBarIndeterminateVisibility(true);
                        if (position == 0) { //WW Info
                            startActivity(intent);
                        } else if (position == 2) { //WW Sessions
                            intent.putExtra("route", "WWSessions");
                            startActivity(intent);
                        } else if (position == 3) { //Welcome Week Photos

                            intent.putExtra("route", "WWPhotos");
                            startActivity(intent);


                        } else {
                            setProgressBarIndeterminateVisibility(false);
                        }
                    }
                    return true;
                }
            };
            // Setting dropdown items and item navigation listener for the actionbar
            actionBar.setListNavigationCallbacks(mSpinnerAdapter, mOnNavigationListener);
            // Selecting index 1 reaches the listener's last branch, which only hides the progress
            // indicator, so building this screen does not navigate away.
            actionBar.setSelectedNavigationItem(selectedItem);
            SharedPreferences prefs = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
            // set nav bar title
            _WWOrientation o = getOrientation();
            // A null orientation or Name throws here, and the catch below shows the failover
            // message.
            actionBar.setTitle(o.Name.toUpperCase());
            // onResume runs after onCreate, so on first launch the grid is built twice.
            updatePage();
        }
        catch(Exception e){
            Log.e("WWGrid.onCreate", "ERROR: " + e.getMessage());
            failover(FAILOVER_MSG);
        }

    }

    /**
     * Reloads sessions from the cache, so changes stored while the activity was paused are shown.
     */
    private void loadSchedule(){
       updatePage(getSessions());
    }

    @Override
    public void onResume(){
        super.onResume();
        loadSchedule();
    }


    public void updatePage(){
        updatePage(getSessions());
    }
    
    

    
    /**
     * setContentView replaces every view, so the segmented buttons, listeners and event boxes are
     * created fresh on each call and never pile up. Vertical position is in minutes after 08:00,
     * where one minute equals one dp.
     */
    public void updatePage(_WWSessions response){
        int hours, minutes;
        setProgressBarIndeterminateVisibility(false);
        int currentTimeHeight = 0;
        setContentView(R.layout.ww_schedule_grid);
        
        LinearLayout eventsLayout = null;
        
        ImageView arrowLeft = (ImageView)findViewById(R.id.prevDates);
        ImageView arrowRight = (ImageView)findViewById(R.id.nextDates);
        arrowLeft.setOnClickListener(iconTapHandler);
        arrowRight.setOnClickListener(iconTapHandler);
        // The Agenda button's tag is what changeViewHandler compares, so the two must stay equal.
        // The Grid button is checked and has no listener.
        SegmentedControlButton agenda = new SegmentedControlButton(this);
        agenda.setText("Agenda");
        agenda.setChecked(false);
        agenda.setOnClickListener(changeViewHandler);
        agenda.setTag("Agenda");
        SegmentedControlButton grid = new SegmentedControlButton(this);
        grid.setText("Grid");
        grid.setChecked(true);
        
        RadioGroup myRadioGroup = (RadioGroup)findViewById(R.id.scb);
        myRadioGroup.addView(agenda);
        myRadioGroup.addView(grid);
        RelativeLayout results = (RelativeLayout)findViewById(R.id.results);
        eventsLayout = (LinearLayout)findViewById(R.id.eventsLayout);
        SharedPreferences prefs = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
        // Every schedule date is built in today's year, since only two slash-separated fields are
        // read from each day string.
        Calendar today = new GregorianCalendar();
        int currentYear = today.get(Calendar.YEAR);
        try{
            List<String> dates = new ArrayList<String>();
            // With no sessions at all, the no-sessions message is shown instead of the generic
            // failover.
            if (response == null) {
                failover(getString(R.string.ww_registration_status_app_display_no_scheduled_sessions));
                setProgressBarIndeterminateVisibility(false);
                return;
            }
            dates = getDaysBetweenDates(response);
            int numDates = dates.size();
            Calendar firstDate = null, endDate = null, selectedDate = null;
            
            // returns the 2 dates that define the schedule
            if(numDates > 0){
                // start date
                String[] date = dates.get(0).split("/");
                // Both ends are read as month then day. The first field, less one, is the
                // zero-based Calendar month, and the second field is the day; "9/1" gives
                // September 1 of the current year.
                int firstDay = Integer.parseInt(date[0]);
                int firstMonth = Integer.parseInt(date[1]);
                firstDate = new GregorianCalendar(currentYear, firstDay - 1, firstMonth);
                // final date
                String[] lastDate = dates.get(dates.size()-1).split("/");
                firstMonth = Integer.parseInt(lastDate[0]);
                firstDay = Integer.parseInt(lastDate[1]);
                endDate = new GregorianCalendar(currentYear, firstMonth - 1, firstDay);
                // When no start day is stored, selectedDate is the same object as firstDate, so
                // later add calls move both. displayDay and firstDateMonth are read before any
                // shift for that reason.
                selectedDate = firstDate;
            }
            // A stored day of 0 means no window has been saved, so the grid starts on the
            // schedule's first day. The stored month is zero-based, as written further down.
            int dayOfMonth = prefs.getInt("ww_schedule_start_date", 0);
            int prefMonth = prefs.getInt("ww_schedule_start_month", 0);
            
            // An empty day list leaves firstDate null, so this throws and the outer catch shows
            // the failover message.
            int displayDay = firstDate.get(Calendar.DATE);
            int firstDateMonth = firstDate.get(Calendar.MONTH) +1;
            
            if( dayOfMonth == 0 ){ //reset
                selectedDate.get( Calendar.DATE );
                selectedDate.get( Calendar.MONTH );
            }else{ //set
                selectedDate = new GregorianCalendar(currentYear, prefMonth, dayOfMonth);
            }
            
            // Built without zero padding, in the same form as fdm, so the string comparison that
            // hides the left arrow works.
            String firstDateVal = firstDateMonth+"/"+displayDay;
            
            
            // get previous state of pageTag
            String pageTag = prefs.getString("ww_schedule_swipe", "");
            if( pageTag.equals("forward") ){
                selectedDate.add(Calendar.DATE, 3);
            }else if( pageTag.equals("back") ){
                selectedDate.add(Calendar.DATE, -3);
            }
            // reset page tag
            
            int selectedDayOfMonth = selectedDate.get( Calendar.DATE );
            int selectedMonth = selectedDate.get( Calendar.MONTH );
            
            // Clearing the direction while saving the new start keeps a later rebuild, for example
            // from onResume, from shifting the window a second time.
            SharedPreferences.Editor editor=prefs.edit();
            editor.putString("ww_schedule_swipe", "");
            editor.putInt("ww_schedule_start_date", selectedDayOfMonth);
            editor.putInt("ww_schedule_start_month", selectedMonth);
            editor.commit();
            
            
            // Uses the same unpadded month/day form as fdm, sdm and tdm, so plain string equality
            // can find today's column.
            String currentDate = (today.get(Calendar.MONTH)+1)+"/"+today.get(Calendar.DATE);
            
            
            // Each day is cloned before the next add, so the three columns hold separate
            // consecutive days. Calendar.add handles month ends: Aug 31 gives Aug 31, Sep 1 and
            // Sep 2.
            Calendar firstSelectedDate = (Calendar)selectedDate.clone();
            selectedDate.add(Calendar.DATE, 1);
            Calendar secondSelectedDate = (Calendar)selectedDate.clone();
            selectedDate.add(Calendar.DATE, 1);
            Calendar thirdSelectedDate = (Calendar)selectedDate.clone();

            _WWRegistrations wwRegs = getRegistrations();

            // This return comes after the window was saved to preferences, so the shift is kept
            // even when nothing is drawn.
            if(response.Data == null){
                setProgressBarIndeterminateVisibility(false);
                return;
            }

            // get label font
            final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

            // These labels are both the column headers and the keys that each session's start day
            // is compared against.
            String fdm = firstSelectedDate.get(Calendar.MONTH) +1 +"/"+ firstSelectedDate.get(Calendar.DATE);
            String sdm = secondSelectedDate.get(Calendar.MONTH) +1 +"/"+ secondSelectedDate.get(Calendar.DATE);
            String tdm = thirdSelectedDate.get(Calendar.MONTH) +1 +"/"+ thirdSelectedDate.get(Calendar.DATE);
            // date checks
            if( !fdm.equals(firstDateVal) ){
                arrowLeft.setVisibility( View.VISIBLE );
            }
            if( thirdSelectedDate.before(endDate) ){
                arrowRight.setVisibility( View.VISIBLE );
            }

            // day 1
            TextView day1Header = (TextView)findViewById(R.id.day1Header);
            TextView day2Header = (TextView)findViewById(R.id.day2Header);
            TextView day3Header = (TextView)findViewById(R.id.day3Header);
            
            RelativeLayout day1Events = (RelativeLayout)findViewById(R.id.day1Events);
            RelativeLayout day2Events = (RelativeLayout)findViewById(R.id.day2Events);
            RelativeLayout day3Events = (RelativeLayout)findViewById(R.id.day3Events);

            day1Header.setTypeface(tf);
            day1Header.setText(fdm);
            day2Header.setTypeface(tf);
            day2Header.setText(sdm);
            day3Header.setTypeface(tf);
            day3Header.setText(tdm);

            // Copies each matching session's times onto its registration, so the overlap check
            // below can work only from registrations.
            for (_WWRegistration wwreg : wwRegs.Data){
                for (_WWSession ww : response.Data){
                    if(ww.Id.equals(wwreg.SessionId)){
                        wwreg.Start = ww.StartDate;
                        wwreg.End = ww.EndDate;
                    }
                    
                }
            }

            // SGA item to wwReg
            _SGAAppointment sga = getSGA();
            // The appointment is appended both as a registration and as a session with the
            // SGA_SESSION id. It therefore passes the registration filter and is drawn like any
            // registered session.
            if(sga != null ){
                _WWRegistration wwreg = new _WWRegistration();
                wwreg.Id = this.SGA_SESSION;
                wwreg.SessionId = this.SGA_SESSION;
                wwreg.StudentId = this.user;
                wwreg.Start = sga.AppointmentStartDate;
                wwreg.End = sga.AppointmentEndDate;
                wwRegs.Data = Utils.append(wwRegs.Data, wwreg );

                // SGA para to wwsession
                _WWSession wwS = new _WWSession();
                wwS.Id = this.SGA_SESSION;
                wwS.Title = sga.ActivityName;
                wwS.Description = sga.ActivityDescriptionHTML;
                wwS.StartDate = sga.AppointmentStartDate;
                wwS.EndDate = sga.AppointmentEndDate;
                response.Data = Utils.append(response.Data, wwS );
            }


            // A session is drawn only if it starts on one of the three visible days and some
            // registration has its Id as SessionId, so unregistered sessions never appear.
            for (_WWSession ww : response.Data){
                // each event starts with its own overlap flags
                boolean hasEventOnLeft = false;
                boolean hasEventOnRight = false;
                Date utilStartDate = null;
                Calendar sd = Calendar.getInstance();
                try {
                    if(ww.Id.equals(this.SGA_SESSION)){
                        utilStartDate = Utils.getDateFromServerTimestamp(ww.StartDate);
                    }else{
                        // The pattern has no zone, so the text is read in the device's default
                        // time zone. A parse failure leaves the date null; setTime then throws,
                        // and the outer catch replaces the whole page with the failover message.
                        utilStartDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(ww.StartDate);
                    }
                }catch (ParseException ex) {
                    Log.e("WWGrid.updatePage", ex.getMessage());
                }
                sd.setTime(utilStartDate);
                String date = (sd.get(Calendar.MONTH)+1)+"/"+sd.get(Calendar.DATE);

                if(date.equals(fdm) || date.equals(sdm) || date.equals(tdm) ){
                    // type counts every registration checked, not just matches, so a session
                    // matched by the third registration gets view id 3.
                    int type = 1;
                    for (_WWRegistration wwreg : wwRegs.Data){
                        if(ww.Id.equals(wwreg.SessionId)){
                            Date utilEndDate = null;
                            Calendar ed = Calendar.getInstance();
                            try {
                                if(ww.Id.equals(this.SGA_SESSION)){
                                    utilEndDate = Utils.getDateFromServerTimestamp(ww.EndDate);
                                }else{
                                    utilEndDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(ww.EndDate);
                                }
                            }catch (ParseException ex) {
                                Log.e("WWGrid.updatePage", ex.getMessage());
                            }
                            ed.setTime(utilEndDate);
                            // adds the view for the specific event
                            hours      = sd.get(Calendar.HOUR_OF_DAY);
                            minutes    = sd.get(Calendar.MINUTE);
                            // Converts the start to minutes after 08:00, so 09:30 gives 9 * 60 +
                            // 30 - 480 = 90. Times before 08:00 come out negative.
                            hours      = hours * 60 + minutes - 480;

                            int startMinutes = hours;
                            hours = ed.get(Calendar.HOUR_OF_DAY);
                            minutes = ed.get(Calendar.MINUTE);
                            // The end uses the same scale, so 11:00 gives 180 and the box lasts
                            // 180 - 90 = 90 minutes.
                            hours = hours * 60 + minutes - 480;

                            // keeps the latest end time
                            if (hours > currentTimeHeight) {
                                currentTimeHeight = hours;
                            }
                            
                            int actualHours = hours - startMinutes;

                            
                            // Minutes become pixels through screen density, rounded by adding 0.5.
                            // At density 2, px = 2, top = 181 - 2 = 179, bottom = 360 and height =
                            // 181 - 2 = 179, which leaves room for the 1 dp border.
                            final float scale = getResources().getDisplayMetrics().density;
                            int px = (int)(1 * scale + 0.5f); //border offset
                            int top = (int)(startMinutes * scale + 0.5f) - px; //subtract border offset
                            int bottom = (int)(hours * scale + 0.5f);
                            actualHours = (int)(actualHours * scale + 0.5f) - px;

                            
                            // makes a menu item (textview) to be clicked for
                            // getting more information
                            TextView sessionView = new TextView(this);
                            sessionView.setId(type);
                            sessionView.setText(ww.Title);
                            sessionView.setTextColor(Color.parseColor("#2d96cc"));
                            sessionView.setTextSize(10);
                            sessionView.setGravity(Gravity.CENTER);
                            sessionView.setHeight(actualHours);
                            sessionView.setTypeface(null, Typeface.BOLD);
                            sessionView.setBackgroundColor(Color.parseColor("#dedede"));
                            // The border drawable replaces the grey colour set on the line above.
                            // The in-progress highlight further down replaces it in turn.
                            sessionView.setBackgroundResource(R.drawable.border);
                            // clickHandler reads this tag as the session id it passes to
                            // WWSession.
                            sessionView.setTag(ww.Id);
                            sessionView.setClickable(true);
                            sessionView.setOnClickListener(clickHandler);
                            
                            
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                                    );
                            
                            // Checks the registration against every other registration, using full
                            // dates, so events on different days never count as overlapping. For
                            // 09:00–10:00 and 09:30–11:00, the first is set to the left and the
                            // second to the right.
                            for (_WWRegistration other : wwRegs.Data){
                                Date thisStart = null;
                                Date thisEnd = null;
                                Date otherStart = null;
                                Date otherEnd = null;
                                
                                try {
                                    if(wwreg.Id.equals(this.SGA_SESSION)){
                                        thisStart = Utils.getDateFromServerTimestamp(wwreg.Start);
                                    }else{
                                        thisStart = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(wwreg.Start);
                                    }
                                }catch (ParseException ex) {
                                    Log.e("WWGrid.updatePage", ex.getMessage());
                                }
                                try {
                                    if(wwreg.Id.equals(this.SGA_SESSION)){
                                        thisEnd = Utils.getDateFromServerTimestamp(wwreg.End);
                                    }else{
                                        thisEnd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(wwreg.End);
                                    }
                                }catch (ParseException ex) {
                                    Log.e("WWGrid.updatePage", ex.getMessage());
                                }
                                
                                // Comparing by Id skips the registration itself; the SGA entry is
                                // compared through its SGA_SESSION id.
                                if(!wwreg.Id.equals(other.Id)){
                                    try {
                                        if(other.Id.equals(this.SGA_SESSION)){
                                            otherStart = Utils.getDateFromServerTimestamp(other.Start);
                                        }else{
                                            otherStart = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(other.Start);
                                        }
                                    }catch (ParseException ex) {
                                        Log.e("WWGrid.updatePage", ex.getMessage());
                                    }
                                    try {
                                        if(other.Id.equals(this.SGA_SESSION)){
                                            otherEnd = Utils.getDateFromServerTimestamp(other.End);
                                        }else{
                                            otherEnd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(other.End);
                                        }
                                    }catch (ParseException ex) {
                                        Log.e("WWGrid.updatePage", ex.getMessage());
                                    }
                                    if( isOverlapping(thisStart, thisEnd, otherStart, otherEnd) ){
                                        // Of an overlapping pair the one that starts first (at
                                        // the same start, the longer) takes the left side, the
                                        // other the right; an overlap with an earlier event
                                        // settles it.
                                        if(thisStart.before(otherStart) || (thisStart.equals(otherStart) && !thisEnd.before(otherEnd))){
                                            hasEventOnLeft = true;
                                        }else{
                                            hasEventOnRight = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Widths are raw pixels: 160 for each half, 320 for the full column.
                            if(hasEventOnRight == true){
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                params.width = 160;
                            }else if( hasEventOnLeft == true ){
                                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                params.width = 160;
                            }else{
                                // Built fresh so the box has no alignment rule and fills the whole
                                // column width.
                                params = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT
                                        );                                    
                                params.width = 320;
                            }
                            // RelativeLayout stacks children at the top by default, so the top
                            // margin alone sets the box's vertical position.
                            params.setMargins(px, top, px, 0);
                            
                            // Scaled the same way as top and bottom, so the three values can be
                            // compared in pixels.
                            int currentTimeMinutes = (int)(Utils.getCurrentTimeHeight() * scale + 0.5f);
                            
                            // A box for a session running now on today's date is filled with a
                            // darker grey.
                            if( date.equals(currentDate) && currentTimeMinutes > top && currentTimeMinutes < bottom ){
                                sessionView.setBackgroundColor(Color.parseColor("#cccccc"));
                            }
                            
                            // A 5-pixel strip across the column, in the session text's blue at
                            // alpha 145 of 255, marks the current time.
                            RelativeLayout.LayoutParams currentTimeLayout = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                                    );
                            
                            View clear = new View(this);
                            clear.setBackgroundColor(0xff2d96cc);
                            currentTimeLayout.height = 5;
                            clear.getBackground().setAlpha(145);
                            currentTimeLayout.setMargins(0, currentTimeMinutes, 0, 0);
                            
                            // The time strip is added only when today is the first column. A new
                            // strip is made for each session drawn there, so several can sit at
                            // the same offset.
                            if( date.equals(fdm) ){
                                day1Events.addView(sessionView, params);
                                if( currentDate.equals(fdm) ){
                                    day1Header.setTextColor(Color.BLACK);
                                    day1Header.setBackgroundColor(Color.parseColor("#fbfbfb"));
                                    day1Events.setBackgroundColor(Color.parseColor("#fbfbfb"));
                                    day1Events.addView(clear, currentTimeLayout);
                                }
                            }else if( date.equals(sdm) ){
                                day2Events.addView(sessionView, params);
                            }else if( date.equals(tdm) ){
                                day3Events.addView(sessionView, params);
                            }
                        }
                        type++;
                    }
                }
            }
        }
        catch(Exception e){
            // Any failure while building the grid replaces the page with the failover message and
            // logs the cause.
            failover(FAILOVER_MSG);
            Log.e("WWGrid.updatePage", "ERROR: "+e.getMessage());
        }
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Counts as overlapping only if each interval starts strictly before the other ends. For
     * example, 09:00–10:00 and 10:00–11:00 touch but do not overlap. A null date throws.
     */
    public static boolean isOverlapping(Date start1, Date end1, Date start2, Date end2) {
        Boolean startBeforeStart = start1.before(end2);
        Boolean endBeforeEnd = start2.before(end1);
        if(  startBeforeStart ){
            if( endBeforeEnd ){
                return true;
            }
        }
        return false;
    }


    /**
     * Compares the arrow views' tags with "prevDates" and "nextDates"; updatePage does not set
     * these tags. A null tag throws.
     */
    private View.OnClickListener iconTapHandler = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            SharedPreferences prefs = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            
            Object arrowDirection = v.getTag();
            // The direction is committed before updatePage runs, because updatePage reads it back
            // from preferences.
            if( arrowDirection.equals("prevDates") ){
                editor.putString("ww_schedule_swipe", "back");
                editor.commit();
                updatePage();
            }else if( arrowDirection.equals("nextDates") ){
                editor.putString("ww_schedule_swipe", "forward");
                editor.commit();
                updatePage();
            }
        }
    };  
    
    /** view handlers */
    private View.OnClickListener changeViewHandler = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            Intent intent = null;

            Object viewToLoad = v.getTag();

            if (viewToLoad.equals("Agenda")){
                intent = new Intent().setClass(context, WWSchedule.class);
            }

            startActivity(intent);

            
        }
    };
    
    private View.OnClickListener clickHandler = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            try {
                // Disabling the box stops repeated taps from opening several detail screens. Boxes
                // are recreated clickable on the next rebuild, such as the one from onResume.
                v.setClickable(false);
                String val = (String)v.getTag();
                Intent intent = new Intent().setClass(context, WWSession.class);
                intent.putExtra("sessionId", val);
                startActivity(intent);
            }
            catch(Exception e){
                Log.e("WWGrid.clickHandler", "ERROR: "+e.getMessage());
            }
        }
    };


    /** helpers */
    private _WWRegistrations getRegistrations(){
        ObjectCache oc = new ObjectCache(context, user);
        return oc.getRegistrations();
    }

    private _WWSessions getSessions(){
        ObjectCache oc = new ObjectCache(context, user);
        return oc.getSessions();
    }

    private _SGAAppointment getSGA(){
        ObjectCache oc = new ObjectCache(context, user);
        return oc.getSGA();
    }

    /**
     * The orientation is chosen by the role name stored under "ww_role", which defaults to empty.
     */
    private _WWOrientation getOrientation(){
        SharedPreferences prefs = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
        String roleName = prefs.getString("ww_role", "");
        ObjectCache oc = new ObjectCache(context, user);
        return oc.getOrientation(roleName);
    }

    /**
     * Builds one entry per day, from the day of the earliest parsable StartDate through the day of
     * the latest one. For example, min Sep 1 09:00 and max Sep 3 08:00 give three entries.
     * Empty StartDate values are skipped, and unparsable ones are printed and skipped.
     */
    public static List<String> getDaysBetweenDates(_WWSessions response){
        
        // min and max are cloned from each parsed date. If no StartDate parses, min stays null and
        // setTime below throws; updatePage catches that.
        List<String> dates = new ArrayList<String>();
        Calendar calendar = new GregorianCalendar();
        // default flags for comparing dates
        Date min = null;
        Date max = null;
        // loop through and find check dates against flags
        if (response != null ){
            if (response.Data != null){
                // get min/max dates
                _WWSession[] items = response.Data;
                for(_WWSession wws : items)
                {
                    if(wws.StartDate.isEmpty() == false){
                        try {
                            Date itemDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(wws.StartDate);
                            if(min != null)
                            {
                                if(itemDate.before(min))
                                {
                                    min = (Date) itemDate.clone();
                                }
                            }
                            else
                            {
                                min = (Date) itemDate.clone();
                            }
                            if(max != null)
                            {
                                if(itemDate.after(max))
                                {
                                    max = (Date) itemDate.clone();
                                }
                            }
                            else
                            {
                                max = (Date) itemDate.clone();
                            }
                        }catch(ParseException ex){
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        if (min != null){
            // Records the earliest start in the static defaultDay, formatted the same way as the
            // list entries.
            defaultDay = Utils.formatShortFullDate(min.getTime());
        }
        calendar.setTime(min);
        // from the earliest start's day, at midnight, through the latest start's day
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        while(!calendar.getTime().after(max))
        {
            // Each entry uses Utils.formatShortFullDate; updatePage splits these strings on "/"
            // and reads two fields.
            String result = Utils.formatShortFullDate(Long.valueOf(calendar.getTimeInMillis()));
            dates.add(result);
            calendar.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * Back opens WWSplash without a route extra. Since the superclass method is not called, this
     * activity is not finished and stays in the back stack.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent().setClass(this, WWSplash.class);
            startActivity(intent);
        }
        catch(Exception e){
            Log.e("WWGrid.onBackPressed", "ERROR: "+e.getMessage());
        }
    }
}
