package edu.garvotor.d1ma3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import apistub.ApiServer;

/** Courses, course news, grades and the class schedule of a signed-in student (jsmith). */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one (Sunday is 1, so it lands on 0); each name plus
	 * "Events" or "Header" gives a view id on the week grid.
	 */
	private static final String[] DAYS = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" };
	private Host host;
	private ApiServer api;
	/**
	 * JUnit builds a new instance for each test, so this starts false and open() signs in once per
	 * test.
	 */
	private boolean signedIn;

	@Before
	public void setUp() throws Exception {
		// Stops the previous server and reloads the store, so edits made in one test never reach
		// the next.
		api = Host.freshApi();
		host = new Host();
	}

	@Test
	public void coursesListTermsWithNewCountsOpenACourseAndSwitchSection() {
		Activity courses = open(R.id.StudentCourses);

		assertEquals("FALL QUARTER 26-27\nCS 171-001\nComputer Programming I\n2 new announcements, 2 new events, 2 new grades\n"
				+ "MATH 121-001\nCalculus I\n1 new announcement, 2 new grades\nCOOP 101-001\nCareer Management\n"
				+ "WINTER QUARTER 26-27\nCS 172-001\nComputer Programming II\n", Host.screenText(courses));
		// Navigation item 1 starts the schedule and item 2 the GPA screen; only the intent is
		// checked, and the courses screen stays current.
		courses.getActionBar().setSelectedNavigationItem(1);
		assertEquals(StudentSchedule.class.getName(), started().get(0).getComponent().getClassName());
		courses.getActionBar().setSelectedNavigationItem(2);
		assertEquals(GPA.class.getName(), started().get(0).getComponent().getClassName());

		// Tapping the row records the section's key, Crn then term joined by a dot, in the app's
		// preferences.
		Activity course = tap(courses, "MATH 121-001");
		assertTrue(course instanceof StudentCourse);
		assertEquals("31002.202615", Host.prefs().getString("studentCourse_CrnTerm", ""));
		assertTrue(Host.screenText(course).startsWith("MATH 121-001\nCalculus I\n4.0 credits\nNEW IN THIS COURSE\n1 new announcement\n2 new grades\n"));
	}

	@Test
	public void coursePageShowsMeetingsAndInstructorWhoseCardGoesToContacts() {
		Activity course = tap(open(R.id.StudentCourses), "CS 171-001");

		String text = Host.screenText(course);
		// The meeting range runs from 60 days before today to 30 days after, as rendered from the
		// store's date tokens.
		assertTrue(text, text.startsWith("CS 171-001\nComputer Programming I\n3.0 credits\nNEW IN THIS COURSE\n2 new announcements\n"
				+ "2 new events\n2 new grades\nMEETING TIMES\n" + day(-60, "MMMM d") + "-" + day(30, "MMMM d") + "\n"));
		assertTrue(text, text.contains(" 9:00a-10:20a in MAIN 101\nAdd this meeting time to Calendar\n" + day(5, "MMMM d") + "\nFINAL EXAM\n"));
		assertTrue(text, text.endsWith(" 2:00p-3:50p in KORM 110\nAdd this meeting time to Calendar\nINSTRUCTOR\nKim, Alex\n"));

		Activity card = tap(course, "Kim, Alex");
		assertEquals("Alex Kim\nAssociate Professor\nComputer Science\nPHONE\n215-555-0142\nEMAIL\nakim@university.example\n"
				+ "ADDRESS\n3141 Chestnut St\nPhiladelphia, PA 19104\nAdd to Contacts\n", Host.screenText(card));
		// Granted before the tap, so the save goes to the content resolver, whose shadow records
		// the operations checked below.
		shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
		tap(card, "Add to Contacts");
		String saved = shadowOf(card.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).toString();
		// data1 and data4 are the generic columns of the contact data rows; the saved street
		// differs from the shown one, so the stored values are checked directly.
		for (String value : new String[] { "data1=Alex Kim", "data4=3141-3145 Chestnut St", "data1=215-555-0142", "data1=akim@university.example", "data4=Associate Professor" })
			assertTrue(saved, saved.contains(value));
	}

	@Test
	public void aSectionWhoseKeyEndsAnotherSectionsKeyOpensItsOwnPageAndInstructor() {
		// Section 1001 listed first: CS 171's key 31001.202615 ends with its key 1001.202615
		JsonArray sections = api.user("jsmith").getAsJsonArray("courseSections");
		// A copy of the MATH section (index 1) gets Crn 1001, so its key 1001.202615 is the ending
		// of CS 171's key 31001.202615.
		JsonObject other = sections.get(1).deepCopy().getAsJsonObject();
		other.addProperty("Crn", "1001");
		other.addProperty("Section", "002");
		JsonArray listed = new JsonArray();
		listed.add(other);
		// The copy goes first, so a lookup that matched keys by their ending would reach it before
		// CS 171.
		listed.addAll(sections);
		api.user("jsmith").add("courseSections", listed);

		Activity courses = open(R.id.StudentCourses);
		String text = Host.screenText(courses);
		assertTrue(text, text.startsWith("FALL QUARTER 26-27\nMATH 121-002\nCalculus I\nCS 171-001\n"));
		Activity course = tap(courses, "CS 171-001");
		text = Host.screenText(course);
		assertTrue(text, text.startsWith("CS 171-001\nComputer Programming I\n3.0 credits\nNEW IN THIS COURSE\n"));
		assertTrue(Host.screenText(tap(course, "Kim, Alex")).startsWith("Alex Kim\n"));
	}

	@Test
	public void instructorCardShortensTheMiddleNameAndLeavesOutWhatIsEmpty() {
		// The MATH instructor has no phone or address, so those headings are absent from the card,
		// and the middle name shows as a single letter.
		Activity card = tap(tap(open(R.id.StudentCourses), "MATH 121-001"), "Lee, Dana");

		assertEquals("Dana M Lee PhD\nProfessor\nMathematics\nEMAIL\ndlee@university.example\nAdd to Contacts\n", Host.screenText(card));
	}

	@Test
	public void courseNewsListsUnderDatesOpenItemsAndViewedItemsLeaveTheCounts() {
		Activity news = tap(tap(open(R.id.StudentCourses), "CS 171-001"), "2 new announcements");

		// Dates group the news: today's item sits under TODAY and yesterday's under its
		// upper-cased weekday and date.
		assertEquals("TODAY\nRoom change\n" + day(-1, "EEEE, MMMM d").toUpperCase() + "\nLab 3 posted\n", Host.screenText(news));
		assertEquals(day(-1, "EEEE, MMMM d") + "\nLab 3 posted\nLab 3 is due Friday.\n", Host.screenText(tap(news, "Lab 3 posted")));
		// Drop-down entries 0, 1 and 2 are the course page, events and grades, and each screen
		// carries the same drop-down.
		Activity events = section(news, 1);
		assertEquals(day(3, "EEEE, MMMM d").toUpperCase() + "\nMidterm\n" + day(8, "EEEE, MMMM d").toUpperCase() + "\nProject due\n", Host.screenText(events));
		Activity event = tap(events, "Project due");
		assertTrue(event instanceof StudentCourseEvent);
		assertEquals(day(8, "EEEE, MMMM d") + "\nProject due\nSubmit through the LMS.\n", Host.screenText(event));
		Activity grades = section(events, 2);
		assertEquals("View grades in Blackboard\nLab 2\n9 of 10\nQuiz 1\n85% of 100%\n", Host.screenText(grades));

		// By now every announcement, event and grade of CS 171 has been opened, so the course page
		// no longer has a new-items block.
		assertFalse(Host.screenText(section(grades, 0)).contains("NEW IN THIS COURSE"));
		assertTrue(Host.screenText(open(R.id.StudentCourses)).startsWith("FALL QUARTER 26-27\nCS 171-001\nComputer Programming I\nMATH 121-001\n"));
		String dashboard = Host.screenText(open(R.id.Dashboard));
		// Only MATH still has new items, so it alone appears under the dashboard's heading.
		assertTrue(dashboard, dashboard.contains("COURSES WITH NEW ITEMS\nMATH 121-001\nCalculus I\n1 new announcement, 2 new grades\nDRAGONCARD\n"));
	}

	@Test
	public void countsLeaveOutRepeatedAndViewedItemsAndTakeNewOnesFromTheNextDelta() {
		tap(tap(open(R.id.StudentCourses), "MATH 121-001"), "1 new announcement");
		// The instructor edits the viewed announcement and an unviewed grade, and posts an announcement:
		// the next start's delta sends the three again, to be added to the cached ones
		JsonObject math = api.user("jsmith").getAsJsonObject("lms").getAsJsonObject("31002.202615");
		// The edit timestamp is now, so the next start's delta includes the edited items.
		String now = ApiServer.dotNet(System.currentTimeMillis());
		math.getAsJsonArray("Announcements").get(0).getAsJsonObject().addProperty("LastModified", now);
		math.getAsJsonArray("GradebookEntries").get(0).getAsJsonObject().addProperty("LastModified", now);
		// A copy of the first announcement with a new ID and title, published three days ago.
		JsonObject posted = math.getAsJsonArray("Announcements").get(0).deepCopy().getAsJsonObject();
		posted.addProperty("AnnouncementID", 512);
		posted.addProperty("Title", "Office hours moved");
		posted.addProperty("Published", "{{date:-3d 12:00}}");
		math.getAsJsonArray("Announcements").add(posted);

		// Count trace: after the viewed announcement MATH shows 0 announcements and 2 grades. The
		// delta brings three items: the viewed announcement is skipped, the edited grade is
		// already counted, and the new announcement adds 1. The result is 1 announcement and 2
		// grades, on both the landing screen and the course list.
		assertTrue(Host.screenText(restart()).contains("MATH 121-001\nCalculus I\n1 new announcement, 2 new grades\n"));
		Activity courses = open(R.id.StudentCourses);
		assertTrue(Host.screenText(courses).contains("MATH 121-001\nCalculus I\n1 new announcement, 2 new grades\n"));
		Activity news = tap(tap(courses, "MATH 121-001"), "1 new announcement");
		assertEquals(day(-3, "EEEE, MMMM d").toUpperCase() + "\nOffice hours moved\nProblem set 4\n", Host.screenText(news));
		// Grades: a scale with neither S nor P shows the value alone, a Max of N/A drops " of", long labels are cut
		assertEquals("View grades in Blackboard\nProblem set 3\nA-\nParticipation: attendance and ...\n12\n", Host.screenText(section(news, 2)));
		// Opening the news and the grades section views every remaining item, so MATH loses its
		// counts line.
		assertTrue(Host.screenText(open(R.id.StudentCourses)).contains("MATH 121-001\nCalculus I\nCOOP 101-001\n"));
	}

	@Test
	public void aCourseAddedAfterTheNewsCacheExistsGetsItsNews() {
		open(R.id.StudentCourses);
		// The next start brings a new course (its news not yet asked for), the one after its first announcement
		JsonObject user = api.user("jsmith"), lms = user.getAsJsonObject("lms");
		// A copy of COOP (index 2) as Crn 31004, section 002, with its news copied from 31003's
		// under the new key.
		JsonObject added = user.getAsJsonArray("courseSections").get(2).deepCopy().getAsJsonObject();
		added.addProperty("Crn", "31004");
		added.addProperty("Section", "002");
		user.getAsJsonArray("courseSections").add(added);
		lms.add("31004.202615", lms.get("31003.202615").deepCopy());
		// The first restart brings in the new course; the second, after the announcement is posted
		// under 31004, carries it in the delta.
		restart();
		JsonObject posted = lms.getAsJsonObject("31002.202615").getAsJsonArray("Announcements").get(0).deepCopy().getAsJsonObject();
		posted.addProperty("AnnouncementID", 601);
		posted.addProperty("CrnTerm", "31004.202615");
		posted.addProperty("LastModified", ApiServer.dotNet(System.currentTimeMillis()));
		lms.getAsJsonObject("31004.202615").getAsJsonArray("Announcements").add(posted);
		restart();

		String text = Host.screenText(open(R.id.StudentCourses));
		assertTrue(text, text.contains("COOP 101-002\nCareer Management\n1 new announcement\n"));
	}

	@Test
	public void scheduleListsThisTermByWeekdayWithTodayUnscheduledCoursesAndFinals() {
		Activity schedule = open(R.id.StudentSchedule);

		String text = Host.screenText(schedule);
		assertTrue(text, text.startsWith("Days\nWeek\nFinals\n"));
		assertTrue(text, text.contains("TODAY\n9:00a\nComputer Programming I\nCS 171-001\nMAIN 101\nLecture\n"));
		assertTrue(text, text.endsWith("UNSCHEDULED COURSES\nCareer Management\nCOOP 101-001\nOnline\n"));
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
		// occurrences: the MATH lecture is listed on exactly two weekdays.
		assertEquals(2, text.split("11:00a\nCalculus I\nMATH 121-001\nCAT 210\nLecture\n", -1).length - 1);
		// Weekday headers in week order, today's as TODAY; the ended recitation, next term and the final are not listed
		TreeMap<Integer, String> days = new TreeMap<Integer, String>();
		days.put(2, "TUESDAY");
		days.put(4, "THURSDAY");
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// Calendar gives Sunday 1, so minus one makes Sunday 0, moved to 7 so it sorts last. On a
		// Tuesday, key 2 is overwritten and the expected list is TODAY, THURSDAY.
		days.put(today == 0 ? 7 : today, "TODAY");
		// headers() keeps every line ending in DAY, which covers TODAY and the weekday names.
		assertEquals(new ArrayList<String>(days.values()), headers(text));
		assertFalse(text, text.contains("Recitation") || text.contains("CS 172") || text.contains("Final Exam"));

		Activity finals = tap(schedule, "Finals");
		text = Host.screenText(finals);
		assertTrue(text, text.startsWith("Days\nWeek\nFinals\n"));
		// The final is five days ahead at 2:00p, under a header that ends with its upper-cased
		// date.
		assertTrue(text, text.endsWith(", " + day(5, "MMMM d").toUpperCase() + "\n2:00p\nComputer Programming I\nCS 171-001\nKORM 110\nFinal Exam\n"));
		assertTrue(tap(finals, "Computer Programming I") instanceof StudentCourse);
		// Tapping the final opens its course and records CS 171's key.
		assertEquals("31001.202615", Host.prefs().getString("studentCourse_CrnTerm", ""));
	}

	@Test
	public void weekGridMarksTodayAndOpensTheCourseOfABlock() {
		Activity grid = tap(open(R.id.StudentSchedule), "Week");

		assertTrue(grid instanceof StudentScheduleGrid);
		ViewGroup today = null;
		// Exactly one column, today's, holds a child that is not a TextView (the time line), and
		// only that column's header is black.
		for (String day : DAYS) {
			ViewGroup column = grid.findViewById(id(grid, day + "Events"));
			boolean timeLine = false;
			for (int i = 0; i < column.getChildCount(); i++)
				timeLine |= !(column.getChildAt(i) instanceof TextView);
			TextView header = grid.findViewById(id(grid, day + "Header"));
			assertEquals(day, timeLine, header.getCurrentTextColor() == Color.BLACK);
			if (timeLine)
				today = column;
		}
		TextView block = (TextView) today.getChildAt(0);
		assertEquals("CS\n171-001", block.getText().toString());
		// The expected offsets match one dp per minute after 8:00: 9:00 gives 60 here, and 13:12
		// in the next test gives 5h12m, that is 312. dp becomes px as density times dp, rounded by
		// adding 0.5 and truncating.
		assertEquals((int) (60 * grid.getResources().getDisplayMetrics().density + 0.5f), ((RelativeLayout.LayoutParams) block.getLayoutParams()).topMargin);

		find(block.getRootView(), "Days").performClick();
		// The Days and Finals tabs start the list screen with type Agenda and Final; started()
		// drains the queue, so index 0 is the latest request.
		assertEquals("Agenda", started().get(0).getStringExtra("type"));
		find(block.getRootView(), "Finals").performClick();
		assertEquals("Final", started().get(0).getStringExtra("type"));
		block.performClick();
		assertTrue(host.followAll() instanceof StudentCourse);
		assertEquals("31001.202615", Host.prefs().getString("studentCourse_CrnTerm", ""));
	}

	@Test
	public void weekGridPlacesAnAfternoonBlockByItsHour() {
		JsonObject lecture = api.user("jsmith").getAsJsonArray("courseSections").get(0).getAsJsonObject()
				.getAsJsonArray("ClassMeetings").get(0).getAsJsonObject();
		lecture.addProperty("StartTime", "1312");
		lecture.addProperty("EndTime", "1412");

		Activity grid = tap(open(R.id.StudentSchedule), "Week");
		String today = DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
		TextView block = (TextView) find(grid.findViewById(id(grid, today + "Events")), "CS\n171-001");
		float density = grid.getResources().getDisplayMetrics().density;
		assertEquals((int) (312 * density + 0.5f), ((RelativeLayout.LayoutParams) block.getLayoutParams()).topMargin);
		// A one-hour block has a minimum height of 60 dp.
		assertEquals((int) (60 * density + 0.5f), block.getMinHeight());
	}

	@Test
	public void eachAddToCalendarLinkPrefillsItsOwnMeeting() {
		// CS 171 with an ended recitation first: it is neither listed nor numbered
		JsonArray sections = api.user("jsmith").getAsJsonArray("courseSections");
		// MATH's ended recitation (its second meeting) goes first, then CS 171's own meetings.
		JsonArray meetings = new JsonArray();
		meetings.add(sections.get(1).getAsJsonObject().getAsJsonArray("ClassMeetings").get(1));
		meetings.addAll(sections.get(0).getAsJsonObject().getAsJsonArray("ClassMeetings"));
		sections.get(0).getAsJsonObject().add("ClassMeetings", meetings);

		ViewGroup listed = tap(open(R.id.StudentCourses), "CS 171-001").findViewById(R.id.meetings);
		// Child 5 is the final exam's calendar link, so its index depends on the ended recitation
		// getting no row. The prefilled location puts the room before the building, the reverse of
		// the shown text.
		listed.getChildAt(5).performClick();
		Intent event = started().get(0);
		assertEquals("110 KORM", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		assertEquals("FINAL EXAM", event.getStringExtra(CalendarContract.Events.DESCRIPTION));
	}

	@Test
	public void meetingsShowByTheirDatesAndDayLetters() {
		// A Saturday class (the coming Saturday's letter, as the API writes days) and a lecture running into a later year
		JsonObject coop = api.user("jsmith").getAsJsonArray("courseSections").get(2).getAsJsonObject();
		JsonObject saturday = coop.getAsJsonArray("ClassMeetings").get(0).getAsJsonObject();
		// Days until Saturday: on a Wednesday (4) this is 7 - 4 = +3d; on a Saturday it is +0d.
		saturday.addProperty("DaysOfWeek", "{{dow:+" + (Calendar.SATURDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) + "d}}");
		saturday.addProperty("StartTime", "0800");
		saturday.addProperty("EndTime", "0950");
		JsonObject math = api.user("jsmith").getAsJsonArray("courseSections").get(1).getAsJsonObject();
		// The lecture now ends 364 days ahead, which can fall in a later year; the range still
		// shows month and day only.
		math.getAsJsonArray("ClassMeetings").get(0).getAsJsonObject().addProperty("EndDate", "{{date:+364d}}");

		Activity schedule = open(R.id.StudentSchedule);
		boolean isSaturday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
		assertTrue(Host.screenText(schedule).contains((isSaturday ? "TODAY" : "SATURDAY") + "\n8:00a\nCareer Management\nCOOP 101-001\n"));
		Activity grid = tap(schedule, "Week");
		assertTrue(find(grid.findViewById(R.id.saturdayEvents), "COOP\n101-001") != null);
		Activity course = tap(open(R.id.StudentCourses), "COOP 101-001");
		assertTrue(Host.screenText(course).contains("\nSat 8:00a-9:50a\nAdd this meeting time to Calendar\n"));
		find(course.findViewById(R.id.meetings), "Add this meeting time to Calendar").performClick();
		// The calendar's repeat rule names the Saturday by its two-letter code.
		assertTrue(started().get(0).getStringExtra(CalendarContract.Events.RRULE).endsWith(";BYDAY=SA"));

		String text = Host.screenText(tap(open(R.id.StudentCourses), "MATH 121-001"));
		assertTrue(text, text.contains("MEETING TIMES\n" + day(-60, "MMMM d") + "-" + day(364, "MMMM d") + "\n"));
		assertFalse(text, text.contains("1:00p"));
	}

	/** Starts the app again, reloading its caches; the screen it lands on. */
	private Activity restart() {
		// The forceReload extra makes the splash screen reload its caches; start() pauses and
		// stops the current activity first.
		host.start(Splash.class, new Intent(Host.app(), Splash.class).putExtra("forceReload", true));
		return host.followAll();
	}

	/** Signs jsmith in and opens a menu entry; the screen it leads to. */
	private Activity open(int entry) {
		if (!signedIn)
			host.signIn("jsmith", "dragons1");
		signedIn = true;
		// The entry is clicked on whatever screen is current, so that screen must carry the menu.
		host.current().findViewById(entry).performClick();
		return host.followAll();
	}

	/** Taps the shown list row, link or button with this text; the screen the app goes to. */
	private Activity tap(Activity screen, String text) {
		// find() returns null when no visible TextView has this text, so tapping missing text
		// fails on the next line.
		View view = find(screen.findViewById(android.R.id.content), text);
		View row = view;
		// Climbs to the view whose parent is a ListView, if any: list rows need performItemClick
		// with their position to reach the item listener, and a plain click on the row would not.
		while (row.getParent() instanceof View && !(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		if (row.getParent() instanceof ListView)
			((ListView) row.getParent()).performItemClick(row, ((ListView) row.getParent()).getPositionForView(row), 0);
		else
			view.performClick();
		// Settling first lets background loads and services finish, so the started activity is
		// queued before followAll takes it.
		host.settle();
		return host.followAll();
	}

	/** Picks a section in the action bar's drop-down; the screen it leads to. */
	private Activity section(Activity screen, int position) {
		screen.getActionBar().setSelectedNavigationItem(position);
		host.settle();
		return host.followAll();
	}

	/** The activities the app has asked for since the last look. */
	private List<Intent> started() {
		// Settling first puts pending activity starts into the queue before it is drained.
		host.settle();
		List<Intent> intents = new ArrayList<Intent>();
		for (Intent next = shadowOf(Host.app()).getNextStartedActivity(); next != null; next = shadowOf(Host.app()).getNextStartedActivity())
			intents.add(next);
		return intents;
	}

	/**
	 * Depth-first search for the first visible TextView whose text matches exactly; a hidden view
	 * hides its whole subtree.
	 */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static List<String> headers(String text) {
		List<String> headers = new ArrayList<String>();
		for (String line : text.split("\n")) {
			if (line.endsWith("DAY"))
				headers.add(line);
		}
		return headers;
	}

	private static int id(Activity activity, String name) {
		// Looks an id up by name, as the week grid's per-day ids are built from strings; an
		// unknown name gives 0.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	private static String day(int days, String pattern) {
		// Locale.US keeps month and weekday names in English whatever the host's locale.
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
	}
}
