/*
 * Builds the Welcome Week dashboard from cached data. onCreate logs an analytics event, sets up
 * action bar list navigation whose choices open WWSplash with a "route" extra, and fills the
 * layout from the cached orientation: title, Glide image, description, move-in HTML, help text,
 * phone and email. The next-session panel is filled by loadSessions → updatePage. This runs at the
 * end of onCreate and again in every onResume, so it runs twice when the screen first opens. One
 * shared onClickHandler dispatches on each view's String tag. Each data getter builds a fresh
 * ObjectCache from the context and the user field. A null orientation or any exception during
 * setup ends in failover with a message.
 */
package edu.garvotor.d1ma3;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Helpers.Utils;
import edu.garvotor.d1ma3.Models._WWLocation;
import edu.garvotor.d1ma3.Models._WWLocations;
import edu.garvotor.d1ma3.Models._WWOrientation;
import edu.garvotor.d1ma3.Models._WWRegistration;
import edu.garvotor.d1ma3.Models._WWRegistrations;
import edu.garvotor.d1ma3.Models._WWSession;
import edu.garvotor.d1ma3.Models._WWSessions;
import edu.garvotor.d1ma3.Models._WWUserCollege;

import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/*
 * WWDashboard.java - Welcome Week dashboard page
 */

public class WWDashboard extends D1Activity {
  // Constants
  public static final String CLASS_NAME       = "WWDash";
  public static final String ACTIVITY_NAME    = "Welcome Week Dashboard";
  public static final String REQUEST_TYPE     = "AUTH_WW_GET";
  private static final int INITIAL_REQUEST    = 1337;
  private static final int CALL_REQUEST       = 1341;
  private static final String[] CALL_PERMS    = {Manifest.permission.CALL_PHONE};
  /**
   * Shown through failover when setup throws; NO_DATA_MSG is used instead when the cached
   * orientation is null.
   */
  private final String FAILOVER_MSG           = "Could not load the Welcome Week Dashboard at this time. Try hitting the refresh button in the upper right corner.";
  private final String NO_DATA_MSG            = "Could not find Welcome Week Dashboard data at this time. Try hitting the refresh button in the upper right corner.";
  /**
   * Static fields, set in onCreate from the orientation's help phone and email and read by
   * onClickHandler; while empty, the matching click does nothing.
   */
  private static String helpPhoneNumber       = "";
  private static String helpEmailAddress      = "";

  // Members
  private FirebaseAnalytics mFirebaseAnalytics;
  /**
   * Index of the last chosen navigation entry, also saved to preferences as
   * "ww_nav_spinner_selectedItem".
   */
  private int selectedItem;
  /**
   * These two counters decide whether a navigation callback is skipped: a callback is only skipped
   * while mNavInitializedCount is below mNavCount.
   */
  private int mNavCount           	= 0;
  private int mNavInitializedCount 	= 0;

  private Context context           = this;
  /**
   * Holds the last clicked view; onClickHandler disables it and onResume enables it again.
   */
  private View mClickedView;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    try {
      // The refresh item uses reloadData, and SHOW_AS_ACTION_IF_ROOM puts its icon in the action
      // bar when there is space.
      menu.add("refresh").setOnMenuItemClickListener(reloadData)
              .setIcon(R.drawable.ic_action_refresh)
              .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    } catch (Exception ex) {
      Log.e(CLASS_NAME + ".onCreateOptMenu", "ERROR: " + ex.toString());
    }
    return true;
  }

  // Reload data on refresh click
  private final MenuItem.OnMenuItemClickListener reloadData = new MenuItem.OnMenuItemClickListener() {
    @Override
    public boolean onMenuItemClick(MenuItem item) {
      // No "route" extra is added here, only forceReload, so WWSplash receives a plain reload
      // request.
      Intent intent = new Intent().setClass(context, WWSplash.class);
      intent.putExtra("forceReload", true);
      startActivity(intent);

      return true;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Firebase Analytics
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    // The select-content event is logged on every creation of this activity, including recreation.
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.welcome_week_dashboard_en));
    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

    try {
      // Just get sga here
      ObjectCache cache = new ObjectCache(context, this.user);
      cache.getSGA();
      _WWOrientation wwo = getOrientation();

      // Init menu
      ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.welcome_week_sections, R.layout.sm_txt_spinner);
      selectedItem = 0;
      ActionBar actionBar = getActionBar();
      actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
      actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
          /*
           * Skip the selection callbacks counted by mNavCount so that the content
           * is not loaded twice when the activity gets the focus back.
           */
          if (mNavInitializedCount < mNavCount) {
            ++mNavInitializedCount;
          } else {
            selectedItem = itemPosition;
            // commit writes the preference synchronously before the next activity is started.
            SharedPreferences prefs = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("ww_nav_spinner_selectedItem", itemPosition);
            editor.commit();
            Intent intent = new Intent().setClass(context, WWSplash.class);

            // The progress indicator is turned on first; the final else turns it off again because
            // nothing is launched for that position.
            setProgressBarIndeterminateVisibility(Boolean.TRUE);

            // SCHEDULE
            if (itemPosition == 1) {
              intent.putExtra("route", "WWSchedule");
              startActivity(intent);
            }
            // SESSIONS
            else if (itemPosition == 2) {
              intent.putExtra("route", "WWSessions");
              startActivity(intent);
            }
            else if (itemPosition == 3) {
              intent.putExtra("route", "WWPhotos");
              startActivity(intent);
            } else {
              setProgressBarIndeterminateVisibility(Boolean.FALSE);
            }
          }
          return true;
        }
      });
      // Selects entry 0; if this fires the listener, only the else branch runs, which hides the
      // progress indicator.
      actionBar.setSelectedNavigationItem(selectedItem);

      // The content view is set after action bar setup, and every findViewById call below depends
      // on it.
      setContentView(R.layout.ww_dashboard);
      Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");
      TextView MoveInLabel = (TextView) findViewById(R.id.MoveInLabel);
      MoveInLabel.setTypeface(customFont);
      TextView NextSessionLabel = (TextView) findViewById(R.id.NextSessionLabel);
      NextSessionLabel.setTypeface(customFont);
      TextView HelpLabel = (TextView) findViewById(R.id.HelpLabel);
      HelpLabel.setTypeface(customFont);

      // Set button click handlers
      TextView ScheduleBtn = (TextView) findViewById(R.id.ScheduleBtn);
      ScheduleBtn.setOnClickListener(onClickHandler);
      TextView RegisterBtn = (TextView) findViewById(R.id.RegisterBtn);
      RegisterBtn.setOnClickListener(onClickHandler);

      // Only make the phone button clickable on devices with telephony
      TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
      TextView HelpPhoneBtn = (TextView) findViewById(R.id.HelpPhoneBtn);
      TextView HelpEmailBtn = (TextView) findViewById(R.id.HelpEmailBtn);
      // Devices reporting PHONE_TYPE_NONE get no click handler on the phone button, so it stays
      // plain text.
      if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
        HelpPhoneBtn.setOnClickListener(onClickHandler);
      }
      HelpEmailBtn.setOnClickListener(onClickHandler);

      if (wwo == null) Log.e(CLASS_NAME + ".onCreate", "wwo is null");
      if (wwo != null) {
        // Title
        actionBar.setTitle(wwo.Name.toUpperCase());
        // Image
        ImageView OrientationImg = (ImageView) findViewById(R.id.OrientationImg);
        // Number of days Welcome Week runs
        Long DaysOfWW = 1L;
        // Whole days between start and end, truncated: dates 7 days apart give 604800000 /
        // 86400000 = 7, while a 36-hour span gives 1.
        if (wwo.StartDate != null && wwo.EndDate != null) {
          Long startDateTime  = Utils.getIsoDateMilliseconds(wwo.StartDate);
          Long endDateTime    = Utils.getIsoDateMilliseconds(wwo.EndDate);
          DaysOfWW            = (endDateTime - startDateTime) / 86400000L;
        }

        if (!wwo.ImageUri.isEmpty()) {
          URL url = null;
          URI uri = null;

          // The multi-argument URI constructor percent-encodes characters illegal in each part; if
          // new URL throws, url stays null and the raw ImageUri string is used below.
          try {
            url       = new URL(wwo.ImageUri);
            uri       = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            url       = uri.toURL();
          } catch (Exception uex) {
            uex.printStackTrace();
          }

          String cleanURL = (url != null ? url.toString() : wwo.ImageUri).replace(" ", "%20");  // take care of imgs w/ spaces in name.
          String finalURL = cleanURL.replace("http:", "https:");
          // Glide loads asynchronously into the view and falls back to R.drawable.app_image if
          // loading fails.
          Glide
                  .with(context)
                  .load(finalURL)
                  .error(R.drawable.app_image)
                  .into(OrientationImg);
        } else {
          OrientationImg.setVisibility(View.GONE);
        }

        // Description
        String Description = wwo.Description;
        TextView DashCopy = (TextView) findViewById(R.id.DashCopy);
        if (Description != null) {
          // stripChars is applied only to non-empty text; an empty description is still set on the
          // view.
          if (!Description.isEmpty()) Description = Utils.stripChars(Description);
          DashCopy.setText(Description);
        }

        // Check for null or empty
        _WWUserCollege wwuc = getUserCollege();
        if (wwuc != null) {
          // The move-in label and panel are made visible only when there is non-empty HTML;
          // otherwise they keep their layout defaults.
          if (wwuc.MoveInHTMLString != null && !wwuc.MoveInHTMLString.isEmpty()) {
            // Move in html string
            String MIS = wwuc.MoveInHTMLString;
            TextView MoveInCopy = (TextView) findViewById(R.id.MoveInCopy);
            RelativeLayout MoveInPanel = (RelativeLayout) findViewById(R.id.MoveInPanel);

            MoveInCopy.setText(Html.fromHtml(MIS));
            // LinkMovementMethod lets links in the HTML text be tapped.
            MoveInCopy.setMovementMethod(LinkMovementMethod.getInstance());

            MoveInLabel.setVisibility(View.VISIBLE);
            MoveInPanel.setVisibility(View.VISIBLE);
          }
        } else {
          Log.d(CLASS_NAME + ".onCreate", "No move-in found");
        }

        // Help Text
        TextView HelpCopy = (TextView) findViewById(R.id.HelpCopy);
        HelpCopy.setText(wwo.HelpText);
        if (!wwo.HelpPhone.isEmpty()) {
          // The assignment inside setText also stores the number in the static field that the
          // click handler dials.
          HelpPhoneBtn.setText(helpPhoneNumber = wwo.HelpPhone);
        }
        // Help Email
        if (!wwo.HelpEmail.isEmpty()) {
          HelpEmailBtn.setText(helpEmailAddress = wwo.HelpEmail);
        }

        // Fills the next-session panel now; onResume repeats this each time the screen returns.
        loadSessions();

        // Request permission to call the phone dialer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
          requestPermissions(CALL_PERMS, CALL_REQUEST);
      }
      else failover(NO_DATA_MSG);
    } catch (Exception ex) {
      Log.e(CLASS_NAME + ".onCreate", "ERROR: " + ex.toString());
      failover(FAILOVER_MSG);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-enables the view that onClickHandler disabled, so it can be tapped again after returning.
    if (mClickedView != null) mClickedView.setClickable(true);
    loadSessions();
  }

  /**
   * Shows the first registered session today that starts no earlier than 15 minutes ago. Which one
   * wins follows the order of the registrations, which the API lists by their session's start.
   */
  public void updatePage(_WWSessions scc) {
    try {
      _WWRegistrations wwr  = getRegistrations();
      _WWLocations wwl  = getLocations();
      Calendar cal      = new GregorianCalendar();
      // The cutoff is 15 × 60000 = 900000 ms before now; at 10:00 a 09:50 start qualifies (after
      // 09:45), but a 09:40 start does not.
      Long tstamp       = cal.getTimeInMillis() - (15 * 60000);  // get current time - 15min
      // Calendar.MONTH is zero-based, hence the + 1; 3 September gives "9/3". The string has no
      // year, so only month and day are compared.
      String todaysDate = cal.get(Calendar.MONTH) + 1 + "/" + cal.get(Calendar.DATE);

      // Find a scheduled session for the current day that starts later
      boolean found = false;
      String title = "", duration = "";
      Long startTime = 0L;

      TextView NextSession = (TextView) findViewById(R.id.NextSession);
      TextView NextSessionTime = (TextView) findViewById(R.id.NextSessionTime);
      TextView NextSessionLocation = (TextView) findViewById(R.id.NextSessionLocation);

      if (wwr != null && wwr.Data != null && scc != null && scc.Data != null) {
        for (_WWRegistration wwreg : wwr.Data) {
          for (_WWSession wws : scc.Data) {
            if (wwreg.SessionId.equals(wws.Id)) {
              Calendar calendar = Calendar.getInstance();
              Date d = null;
              // The pattern has no zone field, so StartDate is read in the device's default time
              // zone.
              SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

              try {
                d = sdf.parse(wws.StartDate);
              } catch (ParseException pex) {
                pex.printStackTrace();
              }

              // Get the session's date
              calendar.setTime(d);
              String comparableDate = calendar.get(Calendar.MONTH) + 1 + "/" + calendar.get(Calendar.DATE);

              if (todaysDate.equals(comparableDate)) {
                startTime = Utils.getIsoDateMilliseconds(wws.StartDate);
                if (tstamp < startTime) {
                  title = wws.Title;
                  duration = Utils.formatIsoTime(wws.StartDate).trim() + " - " + Utils.formatIsoTime(wws.EndDate).trim();
                  NextSession.setText(title);
                  // The session id in these tags makes onClickHandler's final branch open
                  // WWSession for that session.
                  NextSession.setTag(wws.Id);
                  NextSession.setOnClickListener(onClickHandler);
                  NextSessionTime.setText(duration);
                  NextSessionTime.setTag(wws.Id);
                  NextSessionTime.setOnClickListener(onClickHandler);
                  NextSessionLocation.setTag(wws.Id);
                  NextSessionLocation.setOnClickListener(onClickHandler);

                  // "TBA" stays if there is no location data or no location id matches the
                  // session's LocationId.
                  String addr = "TBA";
                  if (wwl != null && wwl.Data != null) {
                    for (_WWLocation wwloc : wwl.Data) {
                      if (wws.LocationId.equals(wwloc.Id)) {
                        addr = wwloc.Name;
                        break;
                      }
                    }
                  }
                  NextSessionLocation.setText(addr);

                  found = true;
                  // This leaves the session loop; the found check after it then ends the
                  // registration loop.
                  break;
                }
              }
            }
          }

          // We've found our next session, stop loop
          if (found) break;
        }
      }

      // This can ONLY mean the user does not have any scheduled sessions for today's date
      if (!found) {
        // With no session found, the title and time views are hidden and the location view shows
        // the no-sessions text.
        NextSession.setVisibility(View.GONE);
        NextSessionLocation.setText(getString(R.string.ww_registration_status_app_display_no_scheduled_sessions) + "\n");
        NextSessionTime.setVisibility(View.GONE);
      } else {
        NextSession.setVisibility(View.VISIBLE);
        NextSessionTime.setVisibility(View.VISIBLE);
      }
    } catch (Exception ex) {
      Log.e(CLASS_NAME + ".updatePage", "ERROR: " + ex.getMessage());
    }
    // Runs after the try and catch, so the progress indicator is hidden even when updatePage
    // fails.
    setProgressBarIndeterminateVisibility(Boolean.FALSE);
  }

  // OnClickListener driven by view tags
  private View.OnClickListener onClickHandler = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      try {
        setProgressBarIndeterminateVisibility(Boolean.TRUE);
        // Prevents a user from clicking further twice without latency delaying
        v.setClickable(false);
        mClickedView = v;
        String tag = (String)v.getTag();

        // Mostly handle page redirects
        if (tag.equals("WWSessions") || tag.equals("WWPhotos") || tag.equals("WWSchedule")) {
          Intent intent = new Intent().setClass(context, WWSplash.class);
          intent.putExtra("route", tag);
          startActivity(intent);
        } else if (tag.equals("help phone")) {
          if (!helpPhoneNumber.isEmpty()) {
            String PhoneURL = "tel:" + helpPhoneNumber.trim();
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(PhoneURL));

            // Without a granted CALL_PHONE permission nothing is started, and the button stays
            // disabled until the next onResume.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
              startActivity(callIntent);
            }
          }
        } else if (tag.equals("help email")) {
          if (!helpEmailAddress.isEmpty()) {
            // ACTION_SENDTO with a mailto URI and a chooser lets the user pick an email app.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + helpEmailAddress));
            startActivity(Intent.createChooser(emailIntent, "Send Email Using..."));
          }
        } else {
          // Any other tag is taken as a session id; updatePage sets such ids on the next-session
          // views.
          Intent ww = new Intent().setClass(context, WWSession.class);
          ww.putExtra("sessionId", tag);
          startActivity(ww);
        }
      } catch (Exception ex) {
        Log.e(CLASS_NAME + ".addRegHandler", "ERROR: " + ex.getMessage());
      }
    }
  };

  private void loadSessions() {
    // Sessions are read from the cache again on every call, so returning to this screen picks up
    // fresh cached data.
    updatePage(getSessions());
  }

  private _WWUserCollege getUserCollege() {
    // Each getter builds its own ObjectCache from the current context and the user field.
    ObjectCache cache = new ObjectCache(context, this.user);
    return cache.getUserCollege();
  }

  private _WWSessions getSessions() {
    ObjectCache cache = new ObjectCache(context, this.user);
    return cache.getSessions();
  }

  private _WWRegistrations getRegistrations() {
    ObjectCache cache = new ObjectCache(context, this.user);
    return cache.getRegistrations();
  }

  private _WWLocations getLocations() {
    ObjectCache cache = new ObjectCache(context, this.user);
    return cache.getLocations();
  }

  private _WWOrientation getOrientation() {
    // Get the role from the preferences
    SharedPreferences prefs = getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
    // An unset role yields an empty string, which is passed on to getOrientation.
    String role = prefs.getString("ww_role", "");

    ObjectCache cache = new ObjectCache(context, this.user);
    return cache.getOrientation(role);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  }
}
