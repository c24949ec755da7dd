/*
 * Walks the Welcome Week screens as the signed-in user jsmith: the dashboard, the sessions list
 * and its filters, single sessions with register and unregister, the agenda and grid schedules,
 * the photos web page, and the splash that fills the per-user caches. setUp takes the welcome-week
 * section from a newly built server, and tests edit it before opening any screen, so the app
 * fetches the edited data. Screens are reached with dashboard() and nav(), which select an
 * action-bar tab and follow started activities through reach(). Helpers turn lists and grid
 * columns into strings, so one assertion checks a whole screen, and registration() reads the store
 * back to see what the app sent.
 */
package edu.garvotor.d1ma3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import edu.garvotor.d1ma3.Helpers.ObjectCache;
import edu.garvotor.d1ma3.Models._WWRegistrations;

@RunWith(RobolectricTestRunner.class)
public class WelcomeWeekTest {
	private Host host;
	/** The stand-in store's welcome-week section. */
	private JsonObject ww;

	@Before
	public void setUp() throws Exception {
		// Held in a field so that tests and the stored() and registration() helpers edit and read
		// the same live section.
		ww = Host.freshApi().store.getAsJsonObject("welcomeWeek");
		host = new Host();
	}

	@Test
	public void splashLoadsEachWelcomeWeekCacheThenOpensTheDashboard() {
		Activity home = host.signIn("jsmith", "dragons1");
		// The home screen's ww entry shows the Welcome Week line once jsmith, who has a
		// welcome-week role, is signed in.
		assertEquals("Your Welcome Week schedule, sessions and photos", ((TextView) home.findViewById(R.id.ww)).getText().toString());

		home.findViewById(R.id.ww).performClick();
		Activity dashboard = reach(WWDashboard.class);

		// Each welcome-week cache the splash fills is a file named "jsmith_" plus that cache's
		// string resource.
		for (int name : new int[] { R.string.wwSessions, R.string.wwFullSessions, R.string.wwRegistrations, R.string.wwLocations,
				R.string.wwColleges, R.string.wwTracks, R.string.wwSGA, R.string.wwUserCollege })
			assertTrue(dashboard.getString(name), new File(dashboard.getFilesDir(), "jsmith_" + dashboard.getString(name)).exists());
		ObjectCache cache = new ObjectCache(dashboard, "jsmith");
		// These counts and values come from the seeded store: 15 sessions, 3 of them full, and the
		// CCI college for jsmith.
		assertEquals(15, cache.getSessions().Data.length);
		assertEquals(3, cache.getFullSessions().Data.length);
		assertEquals("Small Group Advising", cache.getSGA().ActivityName);
		assertEquals("CCI", cache.getUserCollege().CollegeCode);

		// with every cache fresh, the splash opens the chosen screen once and leaves the back stack
		dashboard.getActionBar().setSelectedNavigationItem(1);
		host.settle();
		Intent open = shadowOf(Host.app()).getNextStartedActivity();
		shadowOf(Host.app()).clearNextStartedActivities();
		Activity splash = host.start(WWSplash.class, open);
		// With every cache fresh, the splash finishes at once and starts WWSchedule a single time,
		// which is why the second getNextStartedActivity is null.
		assertTrue(splash.isFinishing());
		assertEquals(WWSchedule.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void dashboardShowsTheOrientationTodaysNextSessionHelpAndLinks() {
		// Registered after Midnight Breakfast, the tour starts just before it; the library's waitlist goes
		stored("ws-tour").addProperty("start", "{{iso:+0d 23:44}}");
		stored("ws-tour").addProperty("end", "{{iso:+0d 23:45}}");
		// registration() returns the store's own object, so remove() takes it out of jsmith's
		// array before the app fetches.
		ww.getAsJsonObject("registrations").getAsJsonArray("jsmith").remove(registration("ws-library"));
		Activity dashboard = dashboard();

		assertEquals("FALL WELCOME WEEK", dashboard.getActionBar().getTitle());
		String screen = Host.screenText(dashboard);
		assertTrue(screen, screen.startsWith("Welcome to campus! Welcome Week helps new students"));
		// The next-session card shows the moved tour with its times in 12-hour form, followed by
		// the move-in and help sections.
		assertTrue(screen, screen.contains("Your Next Session\nCampus Tour\n11:44 PM - 11:45 PM\nStudent Center\n"
				+ "Move-In\nMove in to Towers Hall the day before Welcome Week starts, 9 AM to 4 PM.\nNeed Help?\n"
				+ "Questions about Welcome Week? Call or e-mail the orientation help desk.\n215-555-0199\nwelcomeweek@university.example\n"));

		// The call permission is granted first, and the dial intent is checked by its tel: data.
		shadowOf(Host.app()).grantPermissions(android.Manifest.permission.CALL_PHONE);
		dashboard.findViewById(R.id.HelpPhoneBtn).performClick();
		assertEquals("tel:215-555-0199", shadowOf(Host.app()).getNextStartedActivity().getData().toString());
		dashboard.findViewById(R.id.HelpEmailBtn).performClick();
		// The email button starts a chooser, so the mailto intent is the one it carries in
		// EXTRA_INTENT.
		Intent email = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:welcomeweek@university.example", email.getData().toString());

		// The NextSession, Schedule and Register buttons each lead to their own screen; reach
		// drops any further starts in between.
		dashboard.findViewById(R.id.NextSession).performClick();
		assertEquals("Campus Tour", text(reach(WWSession.class), R.id.Title));
		dashboard.findViewById(R.id.ScheduleBtn).performClick();
		reach(WWSchedule.class);
		dashboard.findViewById(R.id.RegisterBtn).performClick();
		reach(WWSessions.class);
		// After the photos tab, the dashboard's WWEntryLl entry is shown, and tapping it opens
		// WWDashboard again.
		nav(dashboard, 3, WWPhotos.class);
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.WWEntryLl).getVisibility());
		dashboard.findViewById(R.id.WWEntryLl).performClick();
		reach(WWDashboard.class);
	}

	@Test
	public void sessionsListTheDaysSessionsWithTheirStatusAndOpenOne() {
		// Tab 2 is the sessions list.
		WWSessions sessions = nav(dashboard(), 2, WWSessions.class);

		// Each row reads "title: status"; the fair's row has no status view, hence null, while the
		// others show the registration, waitlist and full states from the store.
		assertEquals("[Campus Tour: Registered, Library Orientation: You are on the waitlist, Welcome Picnic: Waitlist available, "
				+ "First-Year Advising Q&A: Session is full, Student Organization Fair: null, Midnight Breakfast: Registered]", rows(sessions));
		tap(sessions, "Campus Tour");
		WWSession session = reach(WWSession.class);
		assertEquals("Campus Tour", text(session, R.id.Title));
	}

	@Test
	public void registerAndUnregisterChangeTheStoreTheStatusTheListAndTheSchedule() {
		WWSessions sessions = nav(dashboard(), 2, WWSessions.class);
		tap(sessions, "Student Organization Fair");
		WWSession session = reach(WWSession.class);

		// The date line is read from the page itself, so the expected text holds whatever today
		// is.
		assertEquals("Student Organization Fair\nCampus Life\n" + text(session, R.id.Date) + "\n2:00 PM - 4:00 PM\nSession is available\n"
				+ "143 of 200 seats available\nRegister\nMeet more than 300 student groups.\n\n\nSponsor\nCampus Activities Board\n"
				+ "Location\nAthletic Center\n3301 Market St, Philadelphia, PA 19104\n", Host.screenText(session));
		((MapFragment) session.getFragmentManager().findFragmentById(R.id.LocalMap)).getMapAsync(map -> {
			assertEquals(39.9560, map.getMarkers().get(0).getPosition().latitude, 1e-9);
			assertEquals(-75.1905, map.getMarkers().get(0).getPosition().longitude, 1e-9);
		});

		// Registering changes the status text, swaps Register for Unregister and writes a
		// Registered entry for ws-fair into the store.
		session.findViewById(R.id.RegisterBtn).performClick();
		host.settle();
		assertEquals("You are registered for this session", text(session, R.id.Status));
		assertEquals(View.GONE, session.findViewById(R.id.RegisterBtn).getVisibility());
		assertEquals(View.VISIBLE, session.findViewById(R.id.UnregisterBtn).getVisibility());
		assertEquals("Registered", registration("ws-fair").get("status").getAsString());
		// On the agenda the fair's row has no status view, while the sessions list now shows it
		// Registered, so both screens see the new registration.
		WWSchedule schedule = nav(sessions, 1, WWSchedule.class);
		assertTrue(rows(schedule).contains("Student Organization Fair: null"));
		assertTrue(rows(nav(schedule, 2, WWSessions.class)).contains("Student Organization Fair: Registered"));
		tap(schedule, "Student Organization Fair");

		session = reach(WWSession.class);
		session.findViewById(R.id.UnregisterBtn).performClick();
		host.settle();
		assertEquals("You are no longer registered for this session", text(session, R.id.Status));
		assertEquals(View.GONE, session.findViewById(R.id.UnregisterBtn).getVisibility());
		// Unregistering takes the entry out of the store instead of changing its status.
		assertNull(registration("ws-fair"));
	}

	@Test
	public void scheduleListsRegisteredSessionsAndAdvisingByDateFromToday() {
		WWSchedule schedule = nav(dashboard(), 1, WWSchedule.class);

		// The agenda groups registered sessions and advising under day headers from today, each
		// day in start order; Midnight Breakfast stays under TODAY though it ends after midnight,
		// and day() builds the other headers as weekday, month name and day in upper case.
		assertEquals("Agenda\nGrid\nTODAY\n9:00 AM - 10:30 AM\nCampus Tour\nStudent Center\n11:00 AM - 12:00 PM\nLibrary Orientation\nMain Building\n"
				+ "11:45 PM - 12:30 AM\nMidnight Breakfast\nStudent Center\n" + day(1) + "\n9:00 AM - 11:30 AM\nCCI College Day\nKorman Center\n"
				+ day(2) + "\n10:00 AM - 11:00 AM\nStudy Skills Workshop\nMain Building\n10:30 AM - 11:30 AM\nCampus Resource Fair\nAthletic Center\n"
				+ "1:00 PM - 3:00 PM\nDay of Service\nStudent Center\n" + day(3) + "\n10:00 AM - 11:00 AM\nWelcome Convocation\nAthletic Center\n"
				+ "1:00 PM - 1:30 PM\nSmall Group Advising\n", Host.screenText(schedule));
		tap(schedule, "CCI College Day");
		WWSession session = reach(WWSession.class);
		assertEquals("CCI College Day", text(session, R.id.Title));
		// The session's video link opens its URL in another app.
		session.findViewById(R.id.VideoLink).performClick();
		assertEquals("https://www.example.com/welcomeweek/cci-day", shadowOf(Host.app()).getNextStartedActivity().getDataString());
		((ViewGroup) schedule.findViewById(R.id.scb)).getChildAt(1).performClick();
		reach(WWScheduleGrid.class);
	}

	@Test
	public void gridShowsThreeDaysFromTodayWithOverlapsSideBySideAndPages() {
		// Study Skills runs on past Campus Resource Fair into Day of Service, which both overlap it alone
		stored("ws-skills").addProperty("end", "{{iso:+2d 15:00}}");
		// and the last day's one session starts earlier in the day than the first day's first
		stored("ws-convocation").addProperty("start", "{{iso:+3d 07:30}}");
		stored("ws-convocation").addProperty("end", "{{iso:+3d 08:30}}");
		WWSchedule schedule = nav(dashboard(), 1, WWSchedule.class);
		((ViewGroup) schedule.findViewById(R.id.scb)).getChildAt(1).performClick();
		WWScheduleGrid grid = reach(WWScheduleGrid.class);

		// The grid opens on today and the next two days, headed month/day as monthDay gives them.
		assertEquals(monthDay(0) + " " + monthDay(1) + " " + monthDay(2), headers(grid));
		assertEquals(Color.BLACK, ((TextView) grid.findViewById(R.id.day1Header)).getCurrentTextColor());
		// Each event reads "title width"; a lone event gets the full 320, and " now" marks the
		// column that holds the current-time bar.
		assertEquals("[Campus Tour 320, Library Orientation 320, Midnight Breakfast 320] now", events(grid, R.id.day1Events));
		assertEquals("[CCI College Day 320]", events(grid, R.id.day2Events));
		// Study Skills overlaps both other sessions, so all three get half of 320, that is 160;
		// the two that overlap only it both take the right half.
		assertEquals("[Study Skills Workshop 160, Campus Resource Fair 160 right, Day of Service 160 right]", events(grid, R.id.day3Events));
		// The first page starts at today, so there is no earlier page, and the next page moves on
		// three days.
		assertEquals(View.GONE, grid.findViewById(R.id.prevDates).getVisibility());
		assertEquals(View.VISIBLE, grid.findViewById(R.id.nextDates).getVisibility());

		grid.findViewById(R.id.nextDates).performClick();
		assertEquals(monthDay(3) + " " + monthDay(4) + " " + monthDay(5), headers(grid));
		// After paging, the first column is today + 3, with the moved convocation ahead of the
		// advising session.
		assertEquals("[Welcome Convocation 320, Small Group Advising 320]", events(grid, R.id.day1Events));
		grid.findViewById(R.id.prevDates).performClick();
		assertEquals(monthDay(0) + " " + monthDay(1) + " " + monthDay(2), headers(grid));

		((ViewGroup) grid.findViewById(R.id.day2Events)).getChildAt(0).performClick();
		assertEquals("CCI College Day", text(reach(WWSession.class), R.id.Title));
		((ViewGroup) grid.findViewById(R.id.scb)).getChildAt(0).performClick();
		reach(WWSchedule.class);
	}

	@Test
	public void collegeDayWithoutACollegeOpensTheContactMessage() {
		// With jsmith's college entry removed, the user has no college.
		ww.getAsJsonObject("userColleges").remove("jsmith");
		WWSessions sessions = nav(dashboard(), 2, WWSessions.class);

		// Choosing the college-day track without a college opens the contact message, and the
		// saved track stays "ALL SESSIONS " with its trailing space.
		pick(sessions, R.id.tracks_spinner, "College and School Day");
		WWMessage message = reach(WWMessage.class);

		// The phone link holds only digits, with no dashes.
		assertEquals("tel:2155550100", ((TextView) message.findViewById(R.id.phone)).getUrls()[0].getURL());
		assertEquals("mailto:welcomeweek@university.example", ((TextView) message.findViewById(R.id.email)).getUrls()[0].getURL());
		assertEquals("ALL SESSIONS ", Host.prefs().getString("ww_sessions_active_track", ""));
		// A rotation does not open the message a second time.
		host.rotate();
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void photosLoadTheFeedPageAndTheBridgeAnswersIt() {
		// The photos tab loads the feed URL in the WebView; the page's "Android" bridge object is
		// then called directly, as page script would.
		WWPhotos photos = nav(dashboard(), 3, WWPhotos.class);
		WebView page = photos.findViewById(R.id.PhotosWebView);
		assertEquals("https://www.example.com/welcomeweek/photos", shadowOf(page).getLastLoadedUrl());
		WWPhotos.MyJavascriptInterface android = (WWPhotos.MyJavascriptInterface) shadowOf(page).getJavascriptInterface("Android");

		android.showToast("Photo uploaded");
		assertEquals("Photo uploaded", ShadowToast.getTextOfLatestToast());
		// choosePhoto returns "test" and starts an ACTION_PICK for images, waiting for its result.
		assertEquals("test", android.choosePhoto());
		ShadowActivity.IntentForResult pick = shadowOf(photos).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		// The device's media store knows the picked photo's file
		MatrixCursor file = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		file.addRow(new Object[] { "/sdcard/DCIM/quad.jpg" });
		// This provider answers every query under the media authority with the cursor above, so
		// the app's lookup of the picked URI finds the DATA path.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return file; }
			public String getType(Uri uri) { return "image/jpeg"; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		shadowOf(photos).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The path goes back to the page as a javascript: URL, with each slash escaped as \/
		// inside the quoted string.
		assertEquals("javascript:setFilePath(\"\\/sdcard\\/DCIM\\/quad.jpg\")", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aPhotoPickedFromADocumentsProviderGivesThePageAnEmptyPath() {
		WWPhotos photos = nav(dashboard(), 3, WWPhotos.class);
		WebView page = photos.findViewById(R.id.PhotosWebView);
		((WWPhotos.MyJavascriptInterface) shadowOf(page).getJavascriptInterface("Android")).choosePhoto();
		ShadowActivity.IntentForResult pick = shadowOf(photos).getNextStartedActivityForResult();

		// The documents provider knows the picked photo's name, not its file
		MatrixCursor document = new MatrixCursor(new String[] { MediaStore.Images.Media.DISPLAY_NAME });
		document.addRow(new Object[] { "quad.jpg" });
		// Here the cursor has only a DISPLAY_NAME column and no DATA, and the page receives an
		// empty path.
		ShadowContentResolver.registerProviderInternal("com.android.providers.media.documents", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return document; }
			public String getType(Uri uri) { return "image/jpeg"; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		shadowOf(photos).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7")));
		assertEquals("javascript:setFilePath(\"\")", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void splashKeepsFreshCachesAndRefetchesForcedOrStaleOnes() {
		// Opening the dashboard fills the caches before the store is changed.
		WWDashboard dashboard = dashboard();
		JsonArray registrations = ww.getAsJsonObject("registrations").getAsJsonArray("jsmith");
		registrations.add(JsonParser.parseString("{id:'r-2001',sessionId:'ws-wellness',studentId:'jsmith',status:'Registered'}"));

		WWSchedule schedule = nav(dashboard, 1, WWSchedule.class);
		// The schedule still comes from the cached registrations, so the new session is missing
		// until the menu's first item forces a reload and reopens WWSchedule.
		assertFalse(rows(schedule).contains("Health and Wellness Talk"));
		Menu menu = shadowOf(schedule).getOptionsMenu();
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		schedule = reach(WWSchedule.class);
		assertTrue(rows(schedule).contains("Health and Wellness Talk"));

		registrations.add(JsonParser.parseString("{id:'r-2002',sessionId:'ws-fair',studentId:'jsmith',status:'Registered'}"));
		ObjectCache cache = new ObjectCache(schedule, "jsmith");
		_WWRegistrations stale = cache.getRegistrations();
		// Ages the cached registrations by 16 × 60 × 1000 = 960,000 ms and stores them back, so
		// opening the sessions list refetches and sees the second new registration.
		stale.LastRefreshed -= 16 * 60 * 1000;
		cache.storeRegistrations(stale);
		assertTrue(rows(nav(schedule, 2, WWSessions.class)).contains("Student Organization Fair: Registered"));
	}

	@Test
	public void sessionFiltersPickTheDayTrackAndCollege() {
		// The last day's one session starts earlier in the day than the first day's first
		stored("ws-dinner").addProperty("start", "{{iso:+3d 07:30}}");
		stored("ws-dinner").addProperty("end", "{{iso:+3d 08:30}}");
		WWSessions sessions = nav(dashboard(), 2, WWSessions.class);

		// The Academics track narrows the list to two sessions.
		pick(sessions, R.id.tracks_spinner, "Academics");
		assertEquals("[Library Orientation: You are on the waitlist, First-Year Advising Q&A: Session is full]", rows(sessions));
		// The track goes back to all before picking days; a day is picked by position, and pick()
		// matches an Integer against the index.
		pick(sessions, R.id.tracks_spinner, "ALL SESSIONS ");
		pick(sessions, R.id.days_spinner, 1);
		assertEquals("[CCI College Day: Registered, Health and Wellness Talk: null]", rows(sessions));
		pick(sessions, R.id.days_spinner, 3);
		assertEquals("[Dinner with Faculty: null]", rows(sessions));
		pick(sessions, R.id.days_spinner, 2);
		// The college-day track with a college shows the college spinner, set to the name of
		// jsmith's CCI college.
		pick(sessions, R.id.tracks_spinner, "College and School Day");
		assertEquals("[CCI College Day: Registered]", rows(sessions));
		Spinner colleges = sessions.findViewById(R.id.colleges_spinner);
		assertEquals(View.VISIBLE, colleges.getVisibility());
		assertEquals("College of Computing & Informatics", colleges.getSelectedItem());
	}

	@Test
	public void sessionStatusShowsRequiredClosedConflictAndFull() {
		WWSchedule schedule = nav(dashboard(), 1, WWSchedule.class);
		// status() leaves its session open, so host.current() is that session's page when its
		// track and time are read.
		assertEquals("* You are required to attend this session", status(schedule, "Welcome Convocation"));
		assertEquals("* You are required to attend this session", status(schedule, "Small Group Advising"));
		assertEquals("Group Advising", text(host.current(), R.id.Tracks));
		assertEquals("1:00 PM - 1:30 PM", text(host.current(), R.id.Time));
		// Day of Service is closed for changes: it has no Unregister button and shows the help
		// e-mail instead.
		assertEquals("Registration changes are closed. To drop this session, contact the orientation help desk.", status(schedule, "Day of Service"));
		assertEquals(View.GONE, host.current().findViewById(R.id.UnregisterBtn).getVisibility());
		assertEquals("welcomeweek@university.example", text(host.current(), R.id.HelpEmail));

		WWSessions sessions = nav(schedule, 2, WWSessions.class);
		// A full session hides Register; a conflicting one offers a button that opens the session
		// it clashes with.
		assertEquals("Session is full", status(sessions, "First-Year Advising Q&A"));
		assertEquals(View.GONE, host.current().findViewById(R.id.RegisterBtn).getVisibility());
		assertEquals("Session Conflict", status(sessions, "Welcome Picnic"));
		host.current().findViewById(R.id.GoToConflictBtn).performClick();
		assertEquals("Library Orientation", text(reach(WWSession.class), R.id.Title));
	}

	@Test
	public void aFirstRegistrationStartsTheCacheAndANewOneCanBeDroppedInTheSameVisit() {
		// jsmith starts with an empty registration list, so the first registration has no cached
		// entries to add to.
		ww.getAsJsonObject("registrations").add("jsmith", new JsonArray());
		WWSessions sessions = nav(dashboard(), 2, WWSessions.class);
		tap(sessions, "Student Organization Fair");
		reach(WWSession.class).findViewById(R.id.RegisterBtn).performClick();
		host.settle();

		// Reopening the fair from the same list already shows it registered, with Unregister in
		// place of Register.
		tap(sessions, "Student Organization Fair");
		WWSession session = reach(WWSession.class);
		assertEquals("You are registered for this session", text(session, R.id.Status));
		assertEquals(View.VISIBLE, session.findViewById(R.id.UnregisterBtn).getVisibility());
		assertEquals(View.GONE, session.findViewById(R.id.RegisterBtn).getVisibility());

		tap(sessions, "Campus Tour");
		session = reach(WWSession.class);
		session.findViewById(R.id.RegisterBtn).performClick();
		host.settle();
		session.findViewById(R.id.UnregisterBtn).performClick();
		host.settle();
		assertEquals("You are no longer registered for this session", text(session, R.id.Status));
		// Registering and dropping the tour in the same visit leaves only the fair, both in the
		// store and in the cached registrations.
		assertNull(registration("ws-tour"));
		assertEquals("ws-fair", registration("ws-fair").get("sessionId").getAsString());
		assertEquals(1, new ObjectCache(session, "jsmith").getRegistrations().Data.length);
	}

	private WWDashboard dashboard() {
		// Signs in from scratch and taps the home screen's ww entry.
		host.signIn("jsmith", "dragons1").findViewById(R.id.ww).performClick();
		return reach(WWDashboard.class);
	}

	/**
	 * Selects the action-bar tab, lets pending work finish, then follows started screens until one
	 * of the class opens.
	 */
	private <T extends Activity> T nav(Activity screen, int section, Class<T> cls) {
		screen.getActionBar().setSelectedNavigationItem(section);
		host.settle();
		return reach(cls);
	}

	/** Follows the activities the app starts until one of the class opens, and drops the app's repeated starts. */
	private <T extends Activity> T reach(Class<T> cls) {
		// The loop ends when host.follow returns null, and clearing the queue keeps stray starts
		// from being taken by a later reach().
		for (Activity next = host.follow(); next != null; next = host.follow()) {
			if (cls.isInstance(next)) {
				shadowOf(Host.app()).clearNextStartedActivities();
				return cls.cast(next);
			}
		}
		throw new AssertionError("did not reach " + cls.getSimpleName());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The rows of a list screen, "title: status" (null: no status shown). */
	private static String rows(Activity screen) {
		// Only ListView children of results count, and each one's row is its child 0; any other
		// child is skipped.
		List<String> rows = new ArrayList<String>();
		ViewGroup results = screen.findViewById(R.id.results);
		for (int i = 0; i < results.getChildCount(); i++) {
			if (results.getChildAt(i) instanceof ListView) {
				View row = ((ListView) results.getChildAt(i)).getChildAt(0);
				TextView status = row.findViewById(R.id.status);
				rows.add(((TextView) row.findViewById(R.id.title)).getText() + ": " + (status == null ? null : status.getText()));
			}
		}
		return rows.toString();
	}

	/** Taps the list row that shows the title. */
	private static void tap(Activity screen, String title) {
		ViewGroup results = screen.findViewById(R.id.results);
		for (int i = 0; i < results.getChildCount(); i++) {
			// Every row whose title matches is clicked, not just the first.
			View row = results.getChildAt(i) instanceof ListView ? ((ListView) results.getChildAt(i)).getChildAt(0) : null;
			if (row != null && ((TextView) row.findViewById(R.id.title)).getText().toString().equals(title))
				((ListView) results.getChildAt(i)).performItemClick(row, 0, 0);
		}
	}

	/** Picks the spinner's item (its label, or its position) and lets the page reload. */
	private void pick(Activity screen, int spinner, Object item) {
		Spinner view = screen.findViewById(spinner);
		for (int i = 0; i < view.getCount(); i++) {
			// A String label matches by equals; item.equals(i) holds only when item is an Integer
			// index, so a label never matches a position. Each match is selected in turn, and the
			// last one wins.
			if (view.getItemAtPosition(i).equals(item) || item.equals(i))
				view.setSelection(i);
		}
		// settle lets the page reload for the new selection before anything is read.
		host.settle();
	}

	/** Taps the row and gives the status the session's page shows. */
	private String status(Activity list, String title) {
		tap(list, title);
		return text(reach(WWSession.class), R.id.Status);
	}

	/** The date header the schedule shows for today + days. */
	private static String day(int days) {
		// Locale.US keeps weekday and month names in English whatever the device locale, to match
		// the app's header text.
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.US)).toUpperCase(Locale.US);
	}

	private static String monthDay(int days) {
		LocalDate date = LocalDate.now().plusDays(days);
		// Month and day are not zero-padded, so single-digit months and days stay one digit.
		return date.getMonthValue() + "/" + date.getDayOfMonth();
	}

	private static String headers(Activity grid) {
		return text(grid, R.id.day1Header) + " " + text(grid, R.id.day2Header) + " " + text(grid, R.id.day3Header);
	}

	/** A grid column's events, "title width [right]", then " now" when it holds the current-time bar. */
	private static String events(Activity grid, int column) {
		List<String> events = new ArrayList<String>();
		String now = "";
		ViewGroup day = grid.findViewById(column);
		for (int i = 0; i < day.getChildCount(); i++) {
			View event = day.getChildAt(i);
			// Every child of a grid column has RelativeLayout params; a TextView is an event with
			// its width and right alignment, and any other child is the time bar.
			RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) event.getLayoutParams();
			if (event instanceof TextView)
				events.add(((TextView) event).getText() + " " + place.width + (place.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 ? " right" : ""));
			else
				now = " now";
		}
		// The list's toString gives the bracketed events, and " now" comes after it.
		return events + now;
	}

	/**
	 * Returns the store's live registration for the session, or null when jsmith has none for it,
	 * so tests can assert either way.
	 */
	private JsonObject registration(String session) {
		for (JsonElement registration : ww.getAsJsonObject("registrations").getAsJsonArray("jsmith")) {
			if (registration.getAsJsonObject().get("sessionId").getAsString().equals(session))
				return registration.getAsJsonObject();
		}
		return null;
	}

	/** The stand-in store's session with that id. */
	private JsonObject stored(String id) {
		// Returns the live session object, so addProperty replaces its start or end in the store
		// before the app fetches; this gives null for an unknown id.
		for (JsonElement session : ww.getAsJsonArray("sessions")) {
			if (session.getAsJsonObject().get("id").getAsString().equals(id))
				return session.getAsJsonObject();
		}
		return null;
	}
}
