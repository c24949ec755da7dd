/*
 * Robolectric tests that drive the guest side of the app from its splash screen through the news
 * feeds, athletic scores and events, and campus events, checking screen text, saved preferences
 * and the intents handed to the browser and calendar. Each test takes a stub API from
 * Host.freshApi, and several tests edit api.store before opening a screen so that the next request
 * sees the changed data. The helpers build on one another: dashboard starts Splash and follows it
 * to the dashboard, menu clicks an entry there, and tap and choose act on an open screen, with
 * host.settle running the queued work before the screen is read.
 */
package edu.garvotor.d1ma3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;
import edu.garvotor.d1ma3.Helpers.Utils;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * View ids read from each score row, in the order row joins their texts: the first team's
	 * score and name, then the second team's.
	 */
	private static final int[] SCORE = { R.id.team1Score, R.id.team1, R.id.team2Score, R.id.team2 };
	/** Its 2nd story has no picture. */
	private static final String TRIANGLE = "Student government elects new president\nCampus radio returns to the air\nNew food trucks on campus\n";
	/**
	 * Expected text of the feed at drop-down position 1, one story title per line; position 0
	 * gives TRIANGLE.
	 */
	private static final String DREXEL_NOW = "Research grant for clean water\nLibrary opens late-night study floor\n";
	/**
	 * JUnit builds a new instance for each test, so each test gets its own Host.
	 */
	private final Host host = new Host();
	private ApiServer api;

	@Before
	public void startApi() throws Exception {
		// Runs before every test, so each test starts from the stub that freshApi returns rather
		// than one edited by an earlier test.
		api = Host.freshApi();
	}

	/** The guest dashboard, reached from the app's start. */
	private Activity dashboard() {
		host.start(Splash.class);
		return host.followAll();
	}

	/** From the guest start, clicks the menu entry with that id; the screen it opens. */
	private Activity menu(int id) {
		// Every call starts again from Splash, so a screen opened later in the same test is a new
		// activity that loads its feed again.
		dashboard().findViewById(id).performClick();
		return host.follow();
	}

	/** Taps the grid's item at position; the screen it starts. */
	private Activity tap(View grid, int position) {
		AdapterView<?> items = (AdapterView<?>) grid;
		// The item id passed is the position itself, so a listener reading either argument sees
		// the same number; getChildAt only reaches rows that are laid out.
		items.performItemClick(items.getChildAt(position), position, position);
		// Runs the click's queued work first, so follow finds the screen that the click started.
		host.settle();
		return host.follow();
	}

	/** Chooses the drop-down's entry at position. */
	private void choose(Activity screen, int position) {
		// Goes through the action bar's list navigation, then settles so the load started by the
		// selection finishes before the screen is read.
		screen.getActionBar().setSelectedNavigationItem(position);
		host.settle();
	}

	/** Chooses the drop-down's entry at once, as a tap on it does, leaving queued work queued. */
	private static void chooseNow(Activity screen, int position) {
		// Walks the view tree breadth-first from the decor view, using the list as a growing
		// queue, and calls the first Spinner's listener directly; unlike choose it does not
		// settle, so any load the listener starts stays queued.
		List<View> views = new ArrayList<View>();
		views.add(screen.getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof Spinner) {
				Spinner spinner = (Spinner) views.get(i);
				// The id argument is the position, as in tap.
				spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
				return;
			}
			// Only a ViewGroup has children; the instanceof test keeps leaf views out of the cast,
			// and children are appended after their parent, so the shallowest Spinner is found
			// first.
			for (int j = 0; views.get(i) instanceof ViewGroup && j < ((ViewGroup) views.get(i)).getChildCount(); j++)
				views.add(((ViewGroup) views.get(i)).getChildAt(j));
		}
	}

	private static Intent started() {
		// Robolectric removes the intent it returns, so each call gives the next intent the app
		// started that the test has not yet read.
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	private static String rendered(String token) {
		// Turns a template token such as {{date:-3d 10:00}} into a string through
		// ApiServer.render, so expected values come from the same tokens the stored data holds.
		return ApiServer.render(new JsonPrimitive(token)).getAsString();
	}

	/** The date header AthleticScores / AthleticEvents show for that day. */
	private static String header(String token) {
		String date = Utils.formatDate(rendered(token));
		// Drops the last six characters of formatDate's text and upper-cases the rest, then adds
		// the newline that screenText puts after each view.
		return date.substring(0, date.length() - 6).toUpperCase() + "\n";
	}

	/** The one-game ListViews of AthleticScores / AthleticEvents, in order. */
	private static List<ListView> games(Activity screen) {
		// The root's first child is the column that holds the day headers and the game lists;
		// keeping only ListView children skips the headers and keeps the games in screen order.
		ViewGroup column = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.athleticEventsRoot)).getChildAt(0);
		List<ListView> games = new ArrayList<ListView>();
		for (int i = 0; i < column.getChildCount(); i++) {
			if (column.getChildAt(i) instanceof ListView)
				games.add((ListView) column.getChildAt(i));
		}
		return games;
	}

	/** The texts of those views in a game's row (a list's first child, or the row itself). */
	private static String row(View row, int... ids) {
		// The screens give each game its own one-row ListView, while the dashboard grid's children
		// are the rows themselves; both cases come down to the row view here.
		if (row instanceof ListView)
			row = ((ListView) row).getChildAt(0);
		String text = "";
		for (int id : ids)
			text += ((TextView) row.findViewById(id)).getText() + "|";
		return text;
	}

	@Test
	public void newsFeedShowsTheFeedChosenInMenuOrDropDownFromItsCache() {
		Activity feed = menu(R.id.NewsFeedTriangle);
		assertEquals(TRIANGLE, Host.screenText(feed));
		// Position 1 picks the second feed, and its index is saved under news_selectedFeed, which
		// would otherwise read as 0.
		choose(feed, 1);
		assertEquals(DREXEL_NOW, Host.screenText(feed));
		assertEquals(1, Host.prefs().getInt("news_selectedFeed", 0));

		// With the news data gone from the stub, both screens below can only show the stories that
		// the earlier loads cached.
		api.store.remove("news");
		// Each menu entry opens its own feed even though 1 was saved as the drop-down choice.
		assertEquals(TRIANGLE, Host.screenText(menu(R.id.NewsFeedTriangle)));
		assertEquals(DREXEL_NOW, Host.screenText(menu(R.id.NewsFeedDrexelNow)));
	}

	@Test
	public void newsStoryShowsTheTappedStoryAndOpensItInTheBrowser() {
		Activity feed = menu(R.id.NewsFeedDrexelNow);
		Activity story = tap(feed.findViewById(R.id.gridView1), 1);
		String text = Host.screenText(story);
		// The second story has no author, so the source line ends in " - " and the author view
		// below is gone.
		assertTrue(text, text.startsWith("Library opens late-night study floor\nUniversityNow - \n" + Utils.formatDate(rendered("{{date:-3d 10:00}}")) + "\nOpen until 2 a.m. on weeknights."));
		assertTrue(text.endsWith("\nRead the full story at university.example/now\n"));
		assertEquals(View.GONE, story.findViewById(R.id.author).getVisibility());
		story.findViewById(R.id.linkBtn).performClick();
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://university.example/now/2", browser.getDataString());

		// The dashboard's first feed grid opens a story screen directly, without passing through
		// the feed screen.
		story = tap(dashboard().findViewById(R.id.feed1Grid), 0);
		assertTrue(story instanceof NewsStory);
		assertTrue(Host.screenText(story).startsWith("Student government elects new president\nThe Campus Paper - \n"));
		assertEquals("By Staff Writer", ((TextView) story.findViewById(R.id.author)).getText().toString());
		story.onBackPressed();
		assertTrue(story.isFinishing());
		// Back finishes the story, and the next started intent names GuestDashboard.
		assertEquals(GuestDashboard.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void athleticNewsShowsTheChosenFeedAndItsStory() {
		Activity feed = menu(R.id.AthleticNewsFeed);
		// the 2nd story's MediaLinks is empty
		assertEquals("Dragons win the home opener\nRowing places third at the Dad Vail Regatta\n", Host.screenText(feed));
		// Position 2 picks the third athletic feed; its first story is the one checked below.
		choose(feed, 2);
		Activity story = tap(feed.findViewById(R.id.gridView1), 0);
		assertEquals("Women's basketball heads to Towson\n" + Utils.formatDate(rendered("{{date:-1d 15:00}}")) + "\nBy Athletics\nA conference road test.\n"
				+ "Read the full story at teamsite.example\n", Host.screenText(story));
		story.findViewById(R.id.linkBtn).performClick();
		assertEquals("https://teamsite.example/wbb/1", started().getDataString());

		// The dashboard's third feed grid opens the first athletic story directly.
		story = tap(dashboard().findViewById(R.id.feed3Grid), 0);
		assertTrue(Host.screenText(story).startsWith("Dragons win the home opener\n"));
		story.onBackPressed();
		assertTrue(story.isFinishing());
	}

	@Test
	public void feedChosenWhileAnotherLoadsKeepsItsOwnStories() throws Exception {
		Activity feed = menu(R.id.NewsFeedTriangle);
		// The chosen feed is shown first, then the first feed is chosen again without its cache
		// and the chosen one picked back before the first one's result is applied.
		chooseWhileTheFirstLoads(feed, 1, "common_newsfeed_0.bin");
		assertEquals(DREXEL_NOW, Host.screenText(feed));
		assertEquals(DREXEL_NOW, Host.screenText(menu(R.id.NewsFeedDrexelNow)));

		feed = menu(R.id.AthleticNewsFeed);
		String chosen = chooseWhileTheFirstLoads(feed, 2, "common_athleticNewsfeed_0.bin");
		// The athletic feed's text is not fixed in this file, so the check compares with what the
		// chosen feed showed before the race.
		assertEquals(chosen, Host.screenText(feed));
		assertEquals(chosen, Host.screenText(menu(R.id.AthleticNewsFeed)));
	}

	/** Chooses the cached feed while the first feed's request is out; the chosen feed's stories as first shown. */
	private String chooseWhileTheFirstLoads(Activity feed, int position, String firstCache) throws InterruptedException {
		choose(feed, position);
		String chosen = Host.screenText(feed);
		// With the first feed's cache file deleted, choosing it again has to start a request
		// rather than read the file.
		new File(feed.getFilesDir(), firstCache).delete();
		chooseNow(feed, 0);
		// Waits for the background part of the first feed's load; its result is still not applied
		// to the screen.
		host.awaitBackground();
		// Picks the chosen feed again before settle runs both results, and the screen must end on
		// the chosen feed's stories and keep them in its cache.
		chooseNow(feed, position);
		host.settle();
		return chosen;
	}

	@Test
	public void athleticScoresGroupResultsByDateAsTheDashboardGridShowsThem() {
		// Rows read from the dashboard grid must equal the per-game lists on the scores screen, in
		// the same order.
		AdapterView<?> grid = dashboard().findViewById(R.id.scoresGrid);
		List<String> dashboardRows = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++)
			dashboardRows.add(row(grid.getChildAt(i), SCORE));
		Activity scores = tap(grid, 0);

		// Games group under one header per day, the nearer day first: two games two days back,
		// then one five days back; a row's team order can differ from game to game.
		assertEquals(header("{{date:-2d 12:00}}")
				+ "    2\nWomen's Soccer\n    1\nDelaware\n1:00 p.m. @ Newark, Del.\n"
				+ "  71\nHofstra\n  78\nMen's Basketball\n7:00 p.m. @ Philadelphia, Pa.\n"
				+ header("{{date:-5d 12:00}}")
				+ "Rowing\n3rd of 12\nAll Day @ Philadelphia, Pa.\n", Host.screenText(scores));
		List<String> screenRows = new ArrayList<String>();
		for (ListView game : games(scores))
			screenRows.add(row(game, SCORE));
		assertEquals(screenRows, dashboardRows);
	}

	@Test
	public void athleticEventsTapOpensCalendarInsertAtTheGamesTime() {
		Activity events = tap(dashboard().findViewById(R.id.upcomingGamesGrid), 0);
		assertTrue(events instanceof AthleticEvents);
		assertTrue(Host.screenText(events).startsWith(header("{{date:+3d 12:00}}")));
		// The events screen reads the next games from three days ahead, each row joined as team,
		// other team and time with place.
		assertEquals("Women's Basketball|Towson|7:00p @ Towson, Md.|", row(games(events).get(0), R.id.team1, R.id.team2, R.id.location));
		assertEquals("Villanova|Men's Soccer|11:30a @ Vidas Field|", row(games(events).get(1), R.id.team1, R.id.team2, R.id.location));

		// Clicking the game's single row asks the calendar to insert an event for it.
		games(events).get(0).performItemClick(null, 0, 0);
		Intent insert = started();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("vnd.android.cursor.item/event", insert.getType());
		// The row's 7:00p time becomes a begin time of 19:00 on the game's day.
		assertEquals(ApiServer.millis(rendered("{{date:+3d 19:00}}")), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals("Women's Basketball v. Towson", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Towson, Md.", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		// A timed game sends no all-day extra at all.
		assertFalse(insert.hasExtra(CalendarContract.EXTRA_EVENT_ALL_DAY));
	}

	@Test
	public void athleticEventTimesGoInAsMorningOrAllDay() {
		// two more games in four days, at 12:30 p.m. and 12:15 a.m.
		JsonArray events = api.store.getAsJsonArray("athleticEvents");
		for (String time : new String[] { "12:30 p.m.", "12:15 a.m." }) {
			// A deep copy keeps the stored fourth game unchanged while the copy gets a new date
			// and time.
			JsonObject game = events.get(3).getAsJsonObject().deepCopy();
			game.addProperty("eventDate", "{{date:+4d 12:00}}");
			game.addProperty("eventTime", time);
			events.add(game);
		}
		// Five games after the two copies are added, in date and time order.
		List<ListView> games = games(menu(R.id.AthleticEvents));
		assertEquals(5, games.size());
		games.get(1).performItemClick(null, 0, 0);
		Intent morning = started();
		// The second game's 11:30a time becomes 11:30 on its day.
		assertEquals(ApiServer.millis(rendered("{{date:+3d 11:30}}")), morning.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals("Men's Soccer v. Villanova", morning.getStringExtra(CalendarContract.Events.TITLE));
		assertFalse(morning.hasExtra(CalendarContract.EXTRA_EVENT_ALL_DAY));

		games.get(2).performItemClick(null, 0, 0);
		// 12:30 p.m. stays 12:30 rather than turning into 24:30.
		assertEquals(ApiServer.millis(rendered("{{date:+4d 12:30}}")), started().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		games.get(3).performItemClick(null, 0, 0);
		// 12:15 a.m. becomes 00:15, the start of the day.
		assertEquals(ApiServer.millis(rendered("{{date:+4d 00:15}}")), started().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

		games.get(4).performItemClick(null, 0, 0);
		Intent allDay = started();
		// An all-day game sets the all-day flag, puts "All Day" in the description and begins at
		// noon of its day.
		assertTrue(allDay.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
		assertEquals("All Day", allDay.getStringExtra(CalendarContract.Events.DESCRIPTION));
		assertEquals(ApiServer.millis(rendered("{{date:+6d 12:00}}")), allDay.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
	}

	@Test
	public void eventsShowUpcomingEventsWithImagesOfTheChosenCategory() {
		Activity events = menu(R.id.Events);
		String text = Host.screenText(events);
		assertTrue(text, text.startsWith("Winter Concert\n"));
		assertTrue(text.contains("Gallery Opening\n") && text.contains("Career Fair\n"));
		// Two stored events do not appear on the upcoming list.
		assertFalse(text.contains("Alumni Breakfast") || text.contains("Study Break"));

		// Position 2 keeps only the category that holds the career fair.
		choose(events, 2);
		assertTrue(Host.screenText(events).startsWith("Career Fair\n"));
		assertFalse(Host.screenText(events).contains("Winter Concert"));
		Activity event = tap(events.findViewById(R.id.gridView1), 0);
		assertTrue(Host.screenText(event).startsWith("Career Fair\n"));
	}

	@Test
	public void categoryFilterMatchesNamesWithinOthersOnceAndIsRemembered() {
		Activity events = menu(R.id.Events);
		// Five drop-down entries, where position 0 shows every listed event.
		assertEquals(5, events.getActionBar().getNavigationItemCount());
		choose(events, 1);
		assertEquals("Winter Concert", shown(events, 0));
		assertEquals("Gallery Opening", shown(events, 1));
		// Category 1 yields two events, each listed once.
		assertEquals(2, ((AdapterView<?>) events.findViewById(R.id.gridView1)).getCount());
		choose(events, 4);
		assertEquals(1, ((AdapterView<?>) events.findViewById(R.id.gridView1)).getCount());

		events = menu(R.id.Events);
		// Reopening the screen restores choice 4 and its single event.
		assertEquals(4, events.getActionBar().getSelectedNavigationIndex());
		assertEquals(1, ((AdapterView<?>) events.findViewById(R.id.gridView1)).getCount());
		assertEquals("Winter Concert", shown(events, 0));
		choose(events, 0);
		// Position 0 brings back all three events.
		assertEquals(3, ((AdapterView<?>) events.findViewById(R.id.gridView1)).getCount());
	}

	@Test
	public void eventWithoutTitleLeavesTheOtherTitlesInTheirCells() {
		for (JsonElement e : api.store.getAsJsonArray("calendarEvents")) {
			if (e.getAsJsonObject().get("EventKey").getAsString().equals("ev-100"))
				e.getAsJsonObject().addProperty("Title", "");
		}
		Activity events = menu(R.id.Events);
		// The first cell shows empty text rather than the next event's title, so each title stays
		// in its own cell.
		assertEquals("", shown(events, 0));
		assertEquals("Gallery Opening", shown(events, 1));
		assertEquals("Career Fair", shown(events, 2));
	}

	/** The title of the event grid's item at position. */
	private static String shown(Activity events, int position) {
		// getChildAt only reaches laid-out cells, which is enough for the first few positions used
		// here.
		View item = ((ViewGroup) events.findViewById(R.id.gridView1)).getChildAt(position);
		return ((TextView) item.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void eventShowsDetailsFetchedByKeyAndAddsItToTheCalendar() {
		JsonObject gallery = null;
		for (JsonElement e : api.store.getAsJsonArray("calendarEvents")) {
			if (e.getAsJsonObject().get("EventKey").getAsString().equals("ev-102"))
				gallery = e.getAsJsonObject();
		}
		// From noon to 2 PM
		gallery.addProperty("Start", "{{date:+3d 12:00}}");
		gallery.addProperty("End", "{{date:+3d 14:00}}");
		Activity dashboard = dashboard();
		// Changed after the dashboard has loaded, so the event screen can show it only by fetching
		// the event again by its key.
		gallery.addProperty("Description", "<p>Moved to the <b>main hall</b>.</p>");
		Activity event = tap(dashboard.findViewById(R.id.eventsGrid), 1);
		String start = rendered("{{date:+3d 12:00}}");
		// "12:00 PM-2:00 PM" comes from the start and end set above, followed by the category
		// lines.
		assertTrue(Host.screenText(event).startsWith("Gallery Opening\n" + Utils.formatDate(start) + "\n12:00 PM-2:00 PM\nArts\nExhibits in Arts\n"));
		// The HTML tags are stripped and only the text is shown.
		assertEquals("Moved to the main hall.", ((TextView) event.findViewById(R.id.desc)).getText().toString().trim());

		ArrayList<View> button = new ArrayList<View>();
		// The button is found by its text rather than by an id.
		event.getWindow().getDecorView().findViewsWithText(button, "Add to Calendar", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		Intent insert = started();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("Gallery Opening", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals(ApiServer.millis(start), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(ApiServer.millis(rendered("{{date:+3d 14:00}}")), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
	}

	@Test
	public void missingDataShowsEachScreensMessage() {
		// Each edit empties the data behind one screen, so each screen must show its own error
		// message.
		api.store.getAsJsonObject("news").remove("RssTriangleFeed");
		api.store.add("athleticEvents", new JsonArray());
		api.store.add("calendarEvents", new JsonArray());
		assertEquals("Could not load News Feed\n", Host.screenText(menu(R.id.NewsFeedTriangle)));
		assertEquals("Could not find recent Athletic Scores\n", Host.screenText(menu(R.id.AthleticScores)));
		assertEquals("Could not find upcoming Athletic Events data\n", Host.screenText(menu(R.id.AthleticEvents)));
		assertEquals("Could not load Events\n", Host.screenText(menu(R.id.Events)));
	}
}
