package edu.garvotor.d1ma3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import apistub.ApiServer;
import edu.garvotor.d1ma3.Helpers.Utils;

@RunWith(RobolectricTestRunner.class)
public class InstructorTest {
	/**
	 * Built with the test instance, before startApi; the Host constructor does not touch the API.
	 */
	private final Host host = new Host();
	private ApiServer api;

	@Before
	public void startApi() throws Exception {
		api = Host.freshApi();
	}

	/** Signs in as faculty and opens the menu's courses entry. */
	private Activity courses() {
		host.signIn("akim", "faculty1").findViewById(R.id.StudentCourses).performClick();
		return host.followAll();
	}

	/** The shown course list whose row title starts with text. */
	private static ListView courseList(View view, String text) {
		// Adapter items are Maps with a "title" entry; each course is found as a list whose first
		// row title starts with the given text.
		if (view instanceof ListView && ((String) ((Map<?, ?>) ((ListView) view).getItemAtPosition(0)).get("title")).startsWith(text))
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = courseList(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private Activity tap(ListView list, int position) {
		// The row view is made by the adapter so performItemClick has a view to pass; follow()
		// starts just the one activity asked for.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return host.follow();
	}

	/** The roster of the taught course with that title. */
	private Activity course(String title) {
		Activity courses = courses();
		// Row 0 of that list is the course itself, so its roster opens.
		return tap(courseList(courses.findViewById(android.R.id.content), title), 0);
	}

	/** The contact screen of the roster's student at that position. */
	private Activity student(String title, int position) {
		Activity roster = course(title);
		return tap((ListView) roster.findViewById(R.id.students), position);
	}

	/** Picks an entry of the screen's action-bar drop-down; the screen it opens. */
	private Activity section(Activity screen, int position) {
		screen.getActionBar().setSelectedNavigationItem(position);
		host.settle();
		return host.follow();
	}

	private static String contactRows() {
		// Every operation the shadow resolver recorded under the contacts authority, as one string
		// to search.
		return shadowOf(Host.app().getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).toString();
	}

	@Test
	public void facultyCoursesEntryListsTaughtCoursesByTermFromCache() {
		Activity screen = courses();

		assertTrue(screen instanceof InstructorCourses);
		String text = Host.screenText(screen);
		assertTrue(text, text.startsWith("FALL QUARTER 26-27\nCS 171-001\nComputer Programming I\nMATH 121-001\nCalculus I\n"
				+ "WINTER QUARTER 26-27\nCS 172-001\n"));
		// The course list is saved in a file named after the user and a string resource.
		assertTrue(new File(screen.getFilesDir(), "akim_" + screen.getString(R.string.instructor_courses)).exists());

		// After the store drops the first taught course, starting the screen again must still show
		// the same text, so the screen reads from the file cache.
		api.store.getAsJsonObject("taughtCourses").getAsJsonArray("akim").remove(0);
		assertEquals(text, Host.screenText(host.start(InstructorCourses.class)));
	}

	@Test
	public void rosterListsStudentsAndEmailsAllInBcc() {
		Activity roster = course("CS 171-001");

		assertTrue(roster instanceof InstructorCourse);
		assertEquals("Email all students\nSmith, Jordan\nCS\nUG\nLopez, Maria\nMATH\nUG\n", Host.screenText(roster));
		roster.findViewById(R.id.sendEmailBtn).performClick();
		Intent mail = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The instructor's own address goes in To and every student's in Bcc; the subject is the
		// course key plus " message".
		assertEquals("[akim@college.example]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("[jsmith@university.example, mlopez@university.example]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_BCC)));
		assertEquals("31001.202615 message", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void emptyRosterShowsItsOwnMessage() {
		// A course with no roster shows the no-data message alone.
		Activity roster = course("CS 270-001");

		assertEquals("Could not find Instructor Course data\n", Host.screenText(roster));
	}

	@Test
	public void studentContactAddsToContactsAndDropDownOpensGrades() {
		Activity contact = student("CS 171-001", 0);

		assertTrue(contact instanceof InstructorCourseStudentContact);
		assertEquals("Jordan Smith\nMajor\nCS\nLevel\nUG\nEmail\njsmith@university.example\nAdd to Contacts\n", Host.screenText(contact));
		contact.findViewById(R.id.contactsBtn).performClick();
		String rows = contactRows();
		assertTrue(rows, rows.contains("Jordan Smith") && rows.contains("jsmith@university.example") && rows.contains("Drexel University"));

		// Drop-down entry 1 of a student's screens is grades, 2 tracking and 3 advisers.
		assertTrue(section(contact, 1) instanceof InstructorCourseStudentGrades);
	}

	@Test
	public void gradesShowTheStudentsGradebookInTheCourse() {
		Activity grades = section(student("CS 171-001", 0), 1);

		assertEquals("View grades in Blackboard\nLab 2\n9 of 10\nQuiz 1\n85% of 100%\n", Host.screenText(grades));
	}

	@Test
	public void trackCountsActivityOverTheWeekThenTheTerm() {
		Activity track = section(student("CS 171-001", 0), 2);

		assertTrue(track instanceof InstructorCourseStudentTrack);
		assertEquals("Tracking data for the last week\n" + stats("-3d 14:00", "-1d 10:00", 2, 1, "-2d 11:00", "-2d 11:00", 1, 1, 0), Host.screenText(track));
		((Spinner) track.findViewById(R.id.rangeSpinner)).setSelection(1);
		host.settle();
		assertEquals("Tracking data for the entire term\n" + stats("-50d 09:00", "-1d 10:00", 4, 2, "-30d 16:00", "-2d 11:00", 1, 3, 1), Host.screenText(track));
	}

	private static String stats(String first, String last, int sessions, int posts, String firstPost, String lastPost, int surveys, int assignments, int tests) {
		return String.format("First access\n%s\nLast access\n%s\nSessions\n%d\nPosts made\n%d\nFirst post\n%s\nLast post\n%s\n"
				+ "Surveys submitted\n%d\nAssignments submitted\n%d\nTests submitted\n%d\n",
				day(first), day(last), sessions, posts, day(firstPost), day(lastPost), surveys, assignments, tests);
	}

	private static String day(String token) {
		return Utils.formatShortDate(ApiServer.render(new JsonPrimitive("{{date:" + token + "}}")).getAsString());
	}

	@Test
	public void advisorsShowThePrimaryAdviserAndAddItToContacts() {
		Activity advisors = section(student("CS 171-001", 0), 3);

		// Only what the screen fills: no appointments, drop-in hours or accordion
		assertEquals("Priya A Shah PhD\nAcademic Advisor\nAcademic Advisor\nComputer Science\nPHONE\n215-555-0177\nEMAIL\npshah@university.example\n"
				+ "ADDRESS\n3141 Chestnut St\nPhiladelphia, PA 19104\nAdd to Contacts\n", Host.screenText(advisors));
		assertFalse(advisors.findViewById(R.id.accordion_button).isShown());
		ViewGroup card = advisors.findViewById(R.id.contactInfoWrapper);
		// The last child of the contact card is its add button.
		card.getChildAt(card.getChildCount() - 1).performClick();
		String rows = contactRows();
		assertTrue(rows, rows.contains("Priya A Shah PhD") && rows.contains("3141-3145 Chestnut St") && rows.contains("215-555-0177"));
	}

	@Test
	public void advisersShowAndSaveThePrimarysOwnPhoneAndNoEarlierAdvisersAddress() {
		// The financial-aid adviser before the primary has an address and no phone; the primary the other way round
		Activity advisors = section(student("CS 172-001", 1), 3);

		String text = Host.screenText(advisors);
		assertTrue(text, text.endsWith("Mathematics\nPHONE\n215-555-0188\nEMAIL\nohaddad@university.example\nAdd to Contacts\n"));
		advisors.findViewById(R.id.addToContacts).performClick();
		String rows = contactRows();
		// The saved phone is the primary's, and the earlier adviser's address is not carried over.
		assertTrue(rows, rows.contains("215-555-0188") && !rows.contains("Market St"));
	}

	@Test
	public void studentWithoutGradesActivityOrAdvisersGetsEachScreensNoDataMessage() {
		// Student 1 of CS 171 has no grades, tracking or advisers, and each screen's drop-down
		// moves on to the next.
		Activity grades = section(student("CS 171-001", 1), 1);
		assertEquals("Could not find Student Grades data\n", Host.screenText(grades));
		Activity track = section(grades, 2);
		assertEquals("Could not find Student Track data\n", Host.screenText(track));
		assertEquals("Could not find Student Advisers data\n", Host.screenText(section(track, 3)));
	}
}
