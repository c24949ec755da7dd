/*
 * Robolectric tests of the app's shell: the slide-out menu, guest and user dashboards, settings,
 * about and release notes, ads, update notice, push messages and the background refresh alarm.
 * Each test starts from Splash or a sign-in through Host, acts on views or the options menu, and
 * checks the start requests the app queued, the screen text, shared preferences, cache files or
 * the API stub's store. The small helpers turn a queued intent into the started screen's simple
 * name, tap views the way a finger would, and build the options menu to click its items by title.
 * Changes to the stub after a first visit tell cached results from fresh requests, as in the
 * release notes and the alarm ticks.
 */
package edu.garvotor.d1ma3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import apistub.ApiServer;
import edu.garvotor.d1ma3.Helpers.ObjectCache;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	/**
	 * JUnit builds a new test instance per test, so every test gets its own Host; the stub is set
	 * in startApi.
	 */
	private final Host host = new Host();
	private ApiServer api;

	@Before
	public void startApi() throws Exception {
		api = Host.freshApi();
	}


	/** The activity the app asked for last, taken off the queue (null: none). */
	private static Intent started() {
		// Each call removes one intent from the application's queue, so reading it twice gives the
		// next request, not the same one.
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	/** The simple name of the app's activity the intent opens. */
	private static String screen(Intent intent) {
		// For an activity in the app's package the short class name starts with a dot, e.g.
		// ".About", which substring(1) drops.
		return intent.getComponent().getShortClassName().substring(1);
	}

	private static String startedClass() {
		return screen(started());
	}

	/** A finger's tap, which (unlike performClick) a view that is not clickable ignores. */
	private static void tap(View view) {
		// Down and up at the same point within 50 ms form a tap; the click it yields is posted, so
		// the main looper is idled to run it.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the action bar item with that title. */
	private static void actionItem(Activity activity, String title) {
		// The options menu is built into a fresh MenuBuilder each call, and every item whose title
		// matches is performed, not only the first.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title))
				menu.performItemAction(menu.getItem(i), 0);
		}
	}

	/** Taps the row at that position of a dashboard grid. */
	private static void clickRow(Activity activity, int gridId, int position) {
		GridView grid = activity.findViewById(gridId);
		// getChildAt counts visible children, so the row view matches the position only while the
		// grid's first shown row is row 0.
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
	}

	private static View withText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Throws if no view in the window shows that text; the first match in view order wins.
		return found.get(0);
	}

	@Test
	public void menuOpensFromHomeButtonAndEachEntryOpensItsScreen() {
		Activity dashboard = host.signIn("akim", "faculty1");
		// The home button opens the menu, which is found as the parent of its Dashboard entry.
		shadowOf(dashboard).clickMenuItem(android.R.id.home);
		ViewGroup menu = (ViewGroup) dashboard.findViewById(R.id.Dashboard).getParent();
		assertTrue(menu.isShown());
		// A browser is registered for the privacy link so that a view intent for it resolves; the
		// test then expects the entry to start that intent.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		String privacy = dashboard.getString(R.string.PrivacyPolicy_URI);
		shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(privacy)), browser);

		// Tags missing from this map must open a screen of the same name, through getOrDefault
		// below.
		Map<String, String> opens = new HashMap<String, String>();
		opens.put("Dashboard", "UserDashboard");
		opens.put("StudentCourses", "InstructorCourses");
		opens.put("NewsFeedTriangle", "NewsFeed");
		opens.put("NewsFeedDrexelNow", "NewsFeed");
		for (String place : new String[] { "StudySpaces", "CampusBuildings", "OtherPlaces", "Food", "Shopping" })
			opens.put(place, "LocalDashboard");
		opens.put("Privacy", privacy);
		opens.put("SuggestFeature", "http://suggestions.example");
		opens.put("RateThisApp", "market://details?id=edu.garvotor.d1ma3");
		opens.put("ReportBug", Intent.ACTION_CHOOSER);
		Map<String, View> entries = new LinkedHashMap<String, View>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Only visible, tagged children count, and putIfAbsent keeps the first view for a
			// repeated tag.
			if (menu.getChildAt(i).getTag() != null && menu.getChildAt(i).getVisibility() == View.VISIBLE)
				entries.putIfAbsent((String) menu.getChildAt(i).getTag(), menu.getChildAt(i));
		}
		assertEquals(36, entries.size());
		for (Map.Entry<String, View> entry : entries.entrySet()) {
			String tag = entry.getKey();
			entry.getValue().performClick();
			Intent intent = started();
			// A started intent is named by its screen if it has a component, else by its data
			// link, else by its action, as for the chooser.
			String opened = intent.getComponent() != null ? screen(intent) : intent.getData() != null ? intent.getData().toString() : intent.getAction();
			assertEquals(tag, opens.getOrDefault(tag, tag), opened);
			// Place entries share one screen and pass their own tag as the deep link.
			if (opened.equals("LocalDashboard"))
				assertEquals(tag, intent.getStringExtra("DeepLink"));
			if (tag.startsWith("NewsFeed"))
				assertEquals(tag.equals("NewsFeedDrexelNow") ? 1 : 0, Host.prefs().getInt("news_selectedFeed", -1));
		}
		// A second of looper time lets the menu finish closing before isShown is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(menu.isShown());

		dashboard.findViewById(R.id.About).performClick();
		host.follow().onBackPressed();
		// Back from About on a signed-in session starts the user dashboard.
		assertEquals("UserDashboard", startedClass());
	}

	@Test
	public void guestMenuAboutOpensAndBackGoesToGuestDashboard() {
		host.start(Splash.class);
		// followAll follows the Splash chain to its last screen, the guest dashboard here.
		Activity dashboard = host.followAll();
		tap(dashboard.findViewById(R.id.About));
		Activity about = host.follow();
		assertTrue(about instanceof About);
		about.onBackPressed();
		assertEquals("GuestDashboard", startedClass());
	}

	@Test
	public void guestDashboardLinksOpenTheirScreensAndRefreshGoesThroughSplash() {
		host.start(Splash.class);
		Activity dashboard = host.followAll();
		clickRow(dashboard, R.id.eventsGrid, 1);
		Intent event = started();
		assertEquals("ev-102", event.getStringExtra("event_selectedEvent"));
		assertEquals("Event", screen(event));
		// Each pair is a feed grid and the feed index it must save; the third grid opens the
		// athletics story screen instead.
		int[][] feeds = { { R.id.feed1Grid, 0 }, { R.id.feed2Grid, 1 }, { R.id.feed3Grid, 0 } };
		for (int[] feed : feeds) {
			clickRow(dashboard, feed[0], 0);
			Intent story = started();
			assertEquals(0, story.getIntExtra("news_selected_story", -1));
			assertEquals(feed[1], Host.prefs().getInt("news_selectedFeed", -1));
			assertEquals(feed[0] == R.id.feed3Grid ? "AthleticNewsStory" : "NewsStory", screen(story));
		}
		clickRow(dashboard, R.id.scoresGrid, 0);
		assertEquals("AthleticScores", startedClass());
		clickRow(dashboard, R.id.upcomingGamesGrid, 0);
		assertEquals("AthleticEvents", startedClass());
		dashboard.findViewById(R.id.candidCampusImg).performClick();
		assertEquals("CandidCampus", startedClass());
		dashboard.findViewById(R.id.candidQuestion).performClick();
		assertEquals("CandidQuestion", startedClass());

		// Changing the question in the stub, then refreshing, shows that refresh fetches content
		// again rather than reusing it.
		api.store.getAsJsonArray("candidQuestions").get(0).getAsJsonObject().addProperty("QuestionText", "Best coffee on campus?");
		actionItem(dashboard, "refresh");
		Activity splash = host.follow();
		assertTrue(splash instanceof Splash);
		// Refresh restarts Splash with forceReloadCP set, and its chain then ends on a dashboard
		// showing the new question.
		assertTrue(splash.getIntent().getBooleanExtra("forceReloadCP", false));
		assertEquals("Best coffee on campus?", ((TextView) host.followAll().findViewById(R.id.candidQuestion)).getText().toString());
	}

	@Test
	public void userDashboardShowsEachCardAndEachLinkOpensItsScreen() {
		Activity dashboard = host.signIn("jsmith", "dragons1");
		String text = Host.screenText(dashboard);
		// Each string is a card's text block as shown, checked by containment because the cards
		// sit among other text.
		for (String shown : new String[] { "1 Hold\n3 Personal Announcements\n1 Co-op interview scheduled on-campus in the next week",
				"TODAY'S CLASSES\n9:00a\nCS 171-001\nMAIN 101", "CS 171-001\nComputer Programming I\n2 new announcements, 2 new events, 2 new grades",
				"Dining Dollars\n$152.25\nDragon Dollars\n$40.00", "Weekly 14\nSwipes\n9 available this week\nExchanges\n2 available today" })
			assertTrue(shown, text.contains(shown));
		Map<String, String> adLinks = new HashMap<String, String>();
		for (JsonElement ad : api.store.getAsJsonObject("internalAds").getAsJsonArray("ads")) {
			JsonObject a = ad.getAsJsonObject();
			// Every ad in the stub must show as title then description, and its link is kept by
			// title for the clicks below.
			assertTrue(text.contains(a.get("title").getAsString() + "\n" + a.get("description").getAsString()));
			adLinks.put(a.get("title").getAsString(), a.get("link").getAsString());
		}
		int[] adImages = { R.id.adImg0, R.id.adImg1, R.id.adImg2, R.id.adImg3, R.id.adImg4 };
		int[] adTitles = { R.id.adTitleText0, R.id.adTitleText1, R.id.adTitleText2, R.id.adTitleText3, R.id.adTitleText4 };
		// Five slots; each slot's shown title picks the link the click must open, so slot order
		// need not follow store order.
		for (int i = 0; i < 5; i++) {
			dashboard.findViewById(adImages[i]).performClick();
			assertEquals(adLinks.get(((TextView) dashboard.findViewById(adTitles[i])).getText().toString()), started().getData().toString());
		}

		Object[][] links = { { R.id.holds, "Holds" }, { R.id.announcements, "Announcements" }, { R.id.coop, "Coop" },
				{ R.id.mealSwipesLink, "DragoncardMealSwipes" } };
		for (Object[] link : links) {
			dashboard.findViewById((Integer) link[0]).performClick();
			assertEquals(link[1], startedClass());
		}
		withText(dashboard, "View Recent Transactions").performClick();
		assertEquals("DragoncardTransactions", startedClass());
		// Both grids show the same first course and must save its course key; the key is removed
		// after each check so the second grid can't pass on a leftover value.
		for (int grid : new int[] { R.id.courses, R.id.schedule }) {
			clickRow(dashboard, grid, 0);
			assertEquals("StudentCourse", startedClass());
			assertEquals("31001.202615", Host.prefs().getString("studentCourse_CrnTerm", ""));
			Host.prefs().edit().remove("studentCourse_CrnTerm").commit();
		}
		actionItem(dashboard, "user");
		assertEquals("MyId", startedClass());
		actionItem(dashboard, "refresh");
		assertTrue(started().getBooleanExtra("forceReload", false));
	}

	@Test
	public void dragonCardBalancesShowOnADeviceWithADecimalComma() {
		Locale device = Locale.getDefault();
		// The default locale is shared across the JVM, so it is restored in finally whatever the
		// assertion does.
		Locale.setDefault(Locale.GERMANY);
		try {
			String text = Host.screenText(host.signIn("jsmith", "dragons1"));
			assertTrue(text, text.contains("Dining Dollars\n$152.25\nDragon Dollars\n$40.00"));
		} finally {
			Locale.setDefault(device);
		}
	}

	private static String balances(Activity dashboard) {
		StringBuilder shown = new StringBuilder();
		// Ids alternate hours and days for personal, sick, vacation and civic leave, joined by
		// single spaces.
		for (int id : new int[] { R.id.personalHours, R.id.personalDays, R.id.sickHours, R.id.sickDays, R.id.vacationHours, R.id.vacationDays, R.id.civicHours, R.id.civicDays })
			shown.append(((TextView) dashboard.findViewById(id)).getText()).append(' ');
		return shown.toString().trim();
	}

	@Test
	public void leaveBalancesShowDaysByTheHoursPerDaySetting() {
		Activity dashboard = host.signIn("akim", "faculty1");
		// The default splits hours by 8: 20 / 8 = 2.5, 96 / 8 = 12.0.
		assertEquals("20.00 2.5 40.00 5.0 96.00 12.0 0.00 0.0", balances(dashboard));
		((Spinner) dashboard.findViewById(R.id.hours_spinner)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Under entry 0, a 6-hour day, the expected values fit rounding down to half days: 20 / 6
		// = 3.33 shown as 3.0, 40 / 6 = 6.67 as 6.5, 96 / 6 = 16.0.
		assertEquals("20.00 3.0 40.00 6.5 96.00 16.0 0.00 0.0", balances(dashboard));

		dashboard.findViewById(R.id.Dashboard).performClick();
		Activity again = host.follow();
		// The choice is kept, so a new dashboard opens with the same setting and the same days.
		assertEquals("6hr/days", ((Spinner) again.findViewById(R.id.hours_spinner)).getSelectedItem());
		assertEquals("20.00 3.0 40.00 6.5 96.00 16.0 0.00 0.0", balances(again));
	}

	@Test
	public void appNoticeLinkOpensTheStoreListingAndCloses() {
		Activity notice = host.start(AppNotice.class);
		assertEquals("APP UPDATE AVAILABLE\nA newer version of this app is available.\nGet the latest version of DrexelOne Mobile at Google Play\n", Host.screenText(notice));
		notice.findViewById(R.id.link).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=edu.garvotor.d1ma3", started().getData().toString());
		// After the link's view intent is queued, the notice screen finishes itself.
		assertTrue(notice.isFinishing());
	}

	private JsonObject device() {
		// The stub's record for the device id the app registers with.
		return api.store.getAsJsonObject("devices").get("5e1f0a7c9d2b4e36").getAsJsonObject();
	}

	@Test
	public void settingsTurnsPushOffAndOnWithTheDeviceRegistration() {
		host.signIn("jsmith", "dragons1").findViewById(R.id.Settings).performClick();
		Activity settings = host.follow();
		settings.findViewById(R.id.push).performClick();
		host.settle();
		assertFalse(device().get("IsPushNotificationActive").getAsBoolean());
		// Turning push off blanks the registration id but keeps the last user on the device
		// record.
		assertEquals("", device().get("RegistrationId").getAsString());
		assertEquals("jsmith", device().get("LastKnownUserId").getAsString());

		settings.findViewById(R.id.push).performClick();
		host.settle();
		assertTrue(device().get("IsPushNotificationActive").getAsBoolean());
		// Turning it on again sends the registration key saved in preferences; the "-" default
		// makes a missing key fail the check.
		assertEquals(Host.prefs().getString("registrationKey", "-"), device().get("RegistrationId").getAsString());
	}

	@Test
	public void hidingMenuDescriptionsSwapsTheMenuAtOnceAndOnLaterScreens() {
		host.signIn("jsmith", "dragons1").findViewById(R.id.Settings).performClick();
		Activity settings = host.follow();
		settings.findViewById(R.id.hideMenuDescriptions).performClick();
		// The description views are gone from the layout, not hidden, while the entries themselves
		// stay.
		assertNull(settings.findViewById(R.id.SettingsDesc));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.Signout).getVisibility());
		settings.findViewById(R.id.About).performClick();
		Activity about = host.follow();
		// The setting is saved, so a screen opened later builds the short menu as well.
		assertNull(about.findViewById(R.id.SettingsDesc));
		assertNotNull(about.findViewById(R.id.Settings));

		about.findViewById(R.id.Settings).performClick();
		settings = host.follow();
		settings.findViewById(R.id.hideMenuDescriptions).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.SettingsDesc).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.SignoutDesc).getVisibility());
		// With descriptions back, the sign-in description stays gone because a user is signed in.
		assertEquals(View.GONE, settings.findViewById(R.id.SigninDesc).getVisibility());
	}

	@Test
	public void aGuestHidingMenuDescriptionsKeepsSigninAndGreyedEntriesOnEveryScreen() {
		host.start(Splash.class);
		host.followAll().findViewById(R.id.Settings).performClick();
		Activity settings = host.follow();
		settings.findViewById(R.id.hideMenuDescriptions).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.Signin).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.Signout).getVisibility());
		// tap is used because performClick would fire even on a greyed entry; no start request may
		// follow.
		tap(settings.findViewById(R.id.Holds));
		assertNull(started());
		settings.findViewById(R.id.About).performClick();
		Activity about = host.follow();
		// On a later screen the greyed entry's description is tapped too and must start nothing.
		tap(about.findViewById(R.id.HoldsDesc));
		assertNull(started());
	}

	@Test
	public void clearCacheDeletesTheCachedFilesThenSignsOut() {
		host.signIn("jsmith", "dragons1").findViewById(R.id.Settings).performClick();
		Activity settings = host.follow();
		withText(settings, "Clear cache").performClick();
		// Every file in the app's files directory is gone after the click.
		assertEquals(0, settings.getFilesDir().list().length);
		// The sign-out leads through to the guest dashboard and clears the saved user.
		assertTrue(host.followAll() instanceof GuestDashboard);
		assertEquals("", Host.prefs().getString("user", ""));
	}

	@Test
	public void aboutShowsYearAndVersionAndReleaseNotesAreCachedUnderDateHeaders() {
		host.start(Splash.class);
		host.followAll().findViewById(R.id.About).performClick();
		Activity about = host.follow();
		String text = Host.screenText(about);
		// The year is today's, from Calendar.
		assertTrue(text.contains("Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + "."));
		assertTrue(text.contains("Version 3.9 (186)"));

		about.getWindow().getDecorView().findViewWithTag("ReleaseNotes").performClick();
		Activity notes = host.follow();
		// Notes are grouped under upper-cased date headers, newest first, with each version's text
		// below its number.
		String shown = "MARCH 14, 2024\n3.9\nVirtual ID with a QR code.\n3.8.1\nFixes for the schedule grid.\nNOVEMBER 2, 2023\n3.8\nWelcome week photos.\n";
		assertEquals(shown, Host.screenText(notes));
		api.store.getAsJsonArray("appNotes").remove(0);
		about.getWindow().getDecorView().findViewWithTag("ReleaseNotes").performClick();
		// After a note is removed from the stub, the reopened screen is unchanged, so it shows the
		// cached notes.
		assertEquals(shown, Host.screenText(host.follow()));
		host.current().onBackPressed();
		// Back from the notes starts About.
		assertEquals("About", startedClass());
	}

	@Test
	public void adsScreenShowsFourOfTheStoresAdsAndTheFirstOpensItsLink() {
		host.start(Splash.class);
		host.followAll().findViewById(R.id.Ads).performClick();
		Activity ads = host.follow();
		Map<String, String> links = new HashMap<String, String>();
		for (JsonElement ad : api.store.getAsJsonObject("internalAds").getAsJsonArray("ads"))
			links.put(ad.getAsJsonObject().get("title").getAsString(), ad.getAsJsonObject().get("link").getAsString());
		Set<String> shown = new HashSet<String>();
		for (int id : new int[] { R.id.adTitleText0, R.id.adTitleText1, R.id.adTitleText2, R.id.adTitleText3 })
			shown.add(((TextView) ads.findViewById(id)).getText().toString());
		// Four distinct titles, each one from the stub's ads.
		assertEquals(4, shown.size());
		assertTrue(links.keySet().containsAll(shown));
		ads.findViewById(R.id.adImg0).performClick();
		assertEquals(links.get(((TextView) ads.findViewById(R.id.adTitleText0)).getText().toString()), started().getData().toString());
	}

	private static NotificationManager notifications() {
		return Host.app().getSystemService(NotificationManager.class);
	}

	@Test
	public void fcmMessagePostsItsSubjectAndBodyOpeningSplash() throws Exception {
		Host.app().startService(new Intent("com.google.firebase.MESSAGING_EVENT").setClass(Host.app(), FCMService.class)
				.putExtra("from", "dispatcher").putExtra("Subject", "Grade posted").putExtra("Body", "Your <b>CS 171</b> grade is in."));
		host.settle();
		Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Grade posted", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your CS 171 grade is in.", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		posted.contentIntent.send();
		// Sending the notification's intent starts Splash.
		assertTrue(host.follow() instanceof Splash);
	}

	@Test
	public void gcmReceivePostsItsNotificationOpeningUserDashboard() throws Exception {
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(Host.app(), GcmReceiver.class)
				.putExtra("Subject", "Hold placed").putExtra("Body", "A hold was placed on your account.");
		// Without the notification type key the broadcast posts nothing.
		Host.app().sendBroadcast(receive);
		host.settle();
		assertEquals(0, shadowOf(notifications()).size());
		// The same intent, now carrying the HoldAdded type, posts one notification.
		Host.app().sendBroadcast(receive.putExtra("kD1NotificationTypeKey", "HoldAdded"));
		host.settle();
		Notification posted = shadowOf(notifications()).getNotification(0);
		assertEquals("Hold placed", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A hold was placed on your account.", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// target SDK 31 and up refuses a PendingIntent without a mutability flag
		assertTrue(posted.contentIntent.isImmutable());
		posted.contentIntent.send();
		// This notification opens the user dashboard, not Splash.
		assertEquals("UserDashboard", startedClass());
	}

	@Test
	public void settingsSwitchesTheAlarmAndBootSetsItWhenOnAndEachTickRefreshesTheCache() {
		host.signIn("jsmith", "dragons1").findViewById(R.id.Settings).performClick();
		Activity settings = host.follow();
		ShadowAlarmManager alarms = shadowOf(Host.app().getSystemService(AlarmManager.class));
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.settle();
		// The background switch is still off, so boot schedules nothing.
		assertNull(alarms.peekNextScheduledAlarm());
		// Robolectric keeps alarms per context: the switch's are the Settings screen's
		ShadowAlarmManager switched = shadowOf(settings.getSystemService(AlarmManager.class));
		settings.findViewById(R.id.backgroundUpdating).performClick();
		// Turning the switch on sets a repeating alarm of four hours, 14,400,000 ms.
		assertEquals(AlarmManager.INTERVAL_HOUR * 4, switched.peekNextScheduledAlarm().getIntervalMs());
		settings.findViewById(R.id.backgroundUpdating).performClick();
		assertNull(switched.peekNextScheduledAlarm());
		settings.findViewById(R.id.backgroundUpdating).performClick();
		// The setting is kept, so a reopened settings screen shows the switch on.
		settings.findViewById(R.id.Settings).performClick();
		assertTrue(((Switch) host.follow().findViewById(R.id.backgroundUpdating)).isChecked());
		// a restart drops the alarm with its PendingIntent; the boot sets it again
		switched.peekNextScheduledAlarm().operation.cancel();
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.settle();
		// The boot's alarm sits on the application's manager, with the same four-hour interval.
		assertEquals(AlarmManager.INTERVAL_HOUR * 4, alarms.peekNextScheduledAlarm().getIntervalMs());
		assertTrue(alarms.peekNextScheduledAlarm().operation.isImmutable());

		JsonObject jsmith = api.user("jsmith");
		// The expected count after one more hold is added, a copy of the first.
		int holds = jsmith.getAsJsonArray("holds").size() + 1;
		jsmith.getAsJsonArray("holds").add(jsmith.getAsJsonArray("holds").get(0).deepCopy());
		api.store.getAsJsonArray("candidQuestions").get(0).getAsJsonObject().addProperty("QuestionText", "Best coffee on campus?");
		// One tick refreshes both the user's cache and the shared content preview.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		host.settle();
		// The cache opened with a user id holds that user's records, and the one without an id
		// holds the shared content.
		ObjectCache cache = new ObjectCache(Host.app(), "jsmith");
		assertEquals(holds, cache.getHolds().Data.Data.length);
		assertEquals("Best coffee on campus?", new ObjectCache(Host.app()).getContentPreview().CandidQuestionRecentQuestions.Data[0].QuestionText);

		// LMS items changed after the last tick come with the next one
		JsonObject lab = JsonParser.parseString("{'AnnouncementID':502,'CrnTerm':'31001.202615','Title':'Lab 4 posted','Message':'Due Monday.',"
				+ "'MessageFormatType':'Plain','Published':'{{date:+0d}}','LastModified':'{{date:+1d}}'}").getAsJsonObject();
		// The course's announcement count before the tick, read from the cache.
		int announcements = cache.getLmsCourseData().Data.get(0).Announcements.Data.size();
		jsmith.getAsJsonObject("lms").getAsJsonObject("31001.202615").getAsJsonArray("Announcements").add(lab);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		host.settle();
		assertEquals(announcements + 1, cache.getLmsCourseData().Data.get(0).Announcements.Data.size());

		// 13 days after sign-in the tick cancels the alarm and asks for nothing
		Host.prefs().edit().putLong("authKeyTsMs", System.currentTimeMillis() - 14L * 24 * 3600 * 1000).commit();
		jsmith.getAsJsonArray("holds").remove(0);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		host.settle();
		assertNull(alarms.peekNextScheduledAlarm());
		// The removed hold is not reflected, so the tick fetched nothing and the cache keeps the
		// earlier count.
		assertEquals(holds, cache.getHolds().Data.Data.length);
	}
}
