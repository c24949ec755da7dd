/*
 * Robolectric tests of the signed-in record screens: ID card, holds, GPA, co-op interviews,
 * advisors, email help, card transactions and meal swipes. Each test signs a user in through Host,
 * clicks a dashboard card or menu entry, follows the started activity and compares the screen's
 * whole text with strings built from the stub data and today's date. Several tests change the
 * stub's store, the app's preferences or its cache files after a first visit, so a cached result
 * can be told apart from a fresh request. The date helpers use the default locale, so they match
 * the screens only where that locale writes English day and month names.
 */
package edu.garvotor.d1ma3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	private Host host;
	private ApiServer api;

	@Before
	public void setUp() throws Exception {
		// The stub is obtained anew before every test and before the Host is built; tests then
		// change api.store to alter what later requests would return.
		api = Host.freshApi();
		host = new Host();
	}

	/** Opens the screen of a menu entry from the current screen. */
	private Activity open(int entry) {
		// Clicks the view with that id on whatever screen is current, and follow yields the
		// activity that the click started, which then becomes the screen later calls work from.
		host.current().findViewById(entry).performClick();
		return host.follow();
	}

	/** Signs jsmith in and opens the dashboard card that reads so. */
	private Activity openCard(int card, String text) {
		// The card's text is checked before the click, so every caller also tests the dashboard
		// summary, e.g. "1 Hold".
		TextView link = host.signIn("jsmith", "dragons1").findViewById(card);
		assertEquals(text, link.getText().toString());
		link.performClick();
		return host.follow();
	}

	private static Intent nextStarted() {
		// Takes one start request off Robolectric's queue for the application, so each call
		// consumes an intent and returns null once none is left.
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	/** A day relative to today as the app writes it, e.g. "Friday, December 18, 2026". */
	private static String date(int days) {
		// DateTimeFormatter.ofPattern uses the default locale, so the day and month names come out
		// in English only under an English locale.
		return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy"));
	}

	/** A list's date header: the date without its year, in capitals. */
	private static String header(int days) {
		// The regex removes only a trailing comma, space and four digits, so the weekday's comma
		// stays; the rest is then upper-cased to match the list headers.
		return date(days).replaceAll(", \\d{4}$", "").toUpperCase();
	}

	/** The first one-row list under a view. */
	private static ListView firstList(View view) {
		// Depth-first, in child order: a ListView is returned before its own children are
		// searched.
		if (view instanceof ListView)
			return (ListView) view;
		// The instanceof test in the loop condition ends the search at once for a leaf view, which
		// then yields null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = firstList(((ViewGroup) view).getChildAt(i));
			if (list != null)
				return list;
		}
		return null;
	}

	@Test
	public void myIdShowsTheCardWithAQrCodeOfTheUniversityIdAndKeepsIt() throws Exception {
		host.signIn("jsmith", "dragons1");
		Activity card = open(R.id.MyId);

		// Each expected line of the card ends with a newline, in screen order: name, university
		// id, role, then the mobile-card link text.
		assertEquals("Jordan Smith\n14253647\nStudent\nGet your mobile ID card\n", Host.screenText(card));
		assertEquals(View.VISIBLE, card.findViewById(R.id.myPhoto).getVisibility());
		// The QR image is read back as ARGB pixels, turned into a luminance source and binarized,
		// then decoded; decode throws if no code is found, which is why the method declares throws
		// Exception.
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.myPhotoQR)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals("14253647", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

		// After the first visit the stub's last name changes; the second visit still shows the old
		// name, which shows the card is kept rather than fetched again.
		api.store.getAsJsonObject("photoIdentities").getAsJsonObject("jsmith").addProperty("LastName", "Jones");
		assertTrue(Host.screenText(open(R.id.MyId)).startsWith("Jordan Smith\n"));
	}

	@Test
	public void holdsShowTheDashboardsCountWithDateDetailsAndContactLinks() {
		// A hold of a year ago is headed by its date, not TODAY
		int yearAgo = (int) ChronoUnit.DAYS.between(LocalDate.now().minusYears(1), LocalDate.now());
		// The placeholder gives the hold's start as that many days before today, and the assertion
		// expects it to show under its date header instead of TODAY.
		api.user("jsmith").getAsJsonArray("holds").get(0).getAsJsonObject().getAsJsonObject("UniversityHold").addProperty("Start", "{{date:-" + yearAgo + "d}}");
		Activity holds = openCard(R.id.holds, "1 Hold");
		assertEquals(header(-yearAgo) + "\nAccounts Receivable\nPay the open balance to lift this hold.\nFor assistance, contact:\nBursar's Office\n215-555-0100\nbursar@university.example\n", Host.screenText(holds));
		// The email line is expected to carry a mailto link span, and its first URL is checked.
		assertEquals("mailto:bursar@university.example", ((TextView) holds.findViewById(R.id.email)).getUrls()[0].getURL());
		holds.findViewById(R.id.contact).performClick();
		// The contact button starts a view intent whose data is the office's web page.
		assertEquals("https://www.example.com/bursar", nextStarted().getDataString());
	}

	@Test
	public void gpaShowsLevelsTermsAndGradesAndTheDropDownSwitchesScreens() {
		host.signIn("jsmith", "dragons1");
		Activity gpa = open(R.id.GPA);

		String text = Host.screenText(gpa);
		// Each grade row is padded with spaces, and the first level's total comes before the
		// newest term, which comes before its courses.
		assertTrue(text, text.startsWith("3.50  Undergraduate\n28 Credit hours earned of 31 attempted\n3.67  Spring Quarter 25-26\n16 Credit hours earned of 16 attempted\n  A    \n     ENGL101-001\n     Composition and Rhetoric I\n  B+  \n"));
		assertTrue(text, text.contains("3.00  Winter Quarter 25-26\n12 Credit hours earned of 15 attempted\n  A-  \n"));

		// Item 1 of the action bar's drop-down picks the schedule screen; settle lets the
		// selection's posted work run before the start request is read.
		gpa.getActionBar().setSelectedNavigationItem(1);
		host.settle();
		assertEquals(StudentSchedule.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void coopListsInterviewsUnderDatesAndATapOpensTheInterview() {
		Activity coop = openCard(R.id.coop, "1 Co-op interview scheduled on-campus in the next week");
		// One interview two days ahead: its date header, then time and employer.
		assertEquals(header(2) + "\n10:00 AM\nAcme Software\n", Host.screenText(coop));

		// The click goes to position 0 with no row view, which is enough to reach the list's item
		// click listener.
		firstList(coop.findViewById(android.R.id.content)).performItemClick(null, 0, 0);
		// The detail screen shows the date without its year but not upper-cased, unlike the list
		// header.
		assertEquals("Date\n" + date(2).replaceAll(", \\d{4}$", "") + "\nTime\n10:00 AM\nEmployer\nAcme Software\nJob Title\nSoftware Co-op\nJob Number\n123456\nJob Description\nBuild and test web services.\n",
				Host.screenText(host.follow()));
	}

	@Test
	public void advisorCardsLinkOutAndEachCardAddsItsOwnAdvisorToContacts() {
		host.signIn("jsmith", "dragons1");
		Activity advisors = open(R.id.Advisors);
		ViewGroup cards = advisors.findViewById(R.id.advisorsRoot);
		// Cards are read by child index, so the order co-op, primary, abroad, aid is part of the
		// layout's contract.
		View coop = cards.getChildAt(0), primary = cards.getChildAt(1), abroad = cards.getChildAt(2), aid = cards.getChildAt(3);

		String text = Host.screenText(advisors);
		// The co-op card shows only name and title; the primary advisor's first appointment is
		// three days ahead at 10:00 AM.
		assertTrue(text, text.startsWith("Dana Reyes\nCo-op Advisor\nPriya Shah PhD\nAcademic Advisor\nAPPOINTMENTS\n" + date(3) + " at 10:00 AM"));
		assertTrue(text, text.contains("Course planning\nCancel or reschedule\n"));
		assertTrue(text, text.contains("Mondays 1:00 PM - 3:00 PM\nThursdays 10:00 AM - 12:00 PM\n"));
		assertTrue(text, text.contains("PHONE\n215-555-0177\nEMAIL\npshah@university.example\nADDRESS\n3141 Chestnut St\nPhiladelphia, PA 19104\nAdd to Contacts\n"));
		assertTrue(text, text.endsWith("Sam Patel Jr.\nFinancial Aid Advisor\n"));

		primary.findViewById(R.id.appointment1).performClick();
		assertEquals("https://advising.example.com/appointments/5521", nextStarted().getDataString());
		primary.findViewById(R.id.appointmentsBtn).performClick();
		assertEquals("https://advising.example.com/schedule/cci", nextStarted().getDataString());
		abroad.findViewById(R.id.appointmentsBtn).performClick();
		assertEquals("https://advising.example.com/schedule/abroad", nextStarted().getDataString());
		assertEquals(View.GONE, aid.findViewById(R.id.appointmentsBtn).getVisibility());
		TextView email = primary.findViewById(R.id.email);
		// The email span is clicked directly so its own URL handling starts the mailto intent.
		email.getUrls()[0].onClick(email);
		assertEquals("mailto:pshah@university.example", nextStarted().getDataString());

		// The co-op card starts collapsed; the accordion button shows its contact part, which
		// carries the scheduling and drop-in messages.
		coop.findViewById(R.id.accordion_button).performClick();
		assertEquals(View.VISIBLE, coop.findViewById(R.id.contactInfoWrapper).getVisibility());
		assertTrue(Host.screenText(advisors).contains("Scheduling not available\nDROP-IN HOURS\nOut of the office until next week.\n"));

		aid.findViewById(R.id.addToContacts).performClick();
		// The contact insert is read back as content provider operations queued for the contacts
		// authority.
		String saved = shadowOf(advisors.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).toString();
		assertTrue(saved, saved.contains("Sam Patel Jr.") && saved.contains("spatel@university.example"));
		// Only the aid advisor's data may be in the first batch: no name, phone or street of the
		// primary advisor.
		assertFalse(saved, saved.contains("Shah") || saved.contains("215-555-0177") || saved.contains("Chestnut"));
		primary.findViewById(R.id.addToContacts).performClick();
		saved = shadowOf(advisors.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).toString();
		// The second read is expected to hold only the primary advisor's rows; its saved street is
		// a range of numbers where the card shows a single one.
		assertTrue(saved, saved.contains("Priya Shah PhD") && saved.contains("215-555-0177") && saved.contains("3141-3145 Chestnut St") && !saved.contains("Patel"));
	}

	@Test
	public void emailHelpSharesAndOpensTheSetupGuide() {
		host.signIn("jsmith", "dragons1");
		Activity email = open(R.id.Email);
		assertTrue(Host.screenText(email).startsWith("EMAIL SETUP ON ANDROID\n"));

		email.findViewById(R.id.btnEmail).performClick();
		// The share button starts a chooser, so the actual send intent sits inside it under
		// EXTRA_INTENT.
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("NORTHFIELD EMAIL SETUP GUIDE FOR ANDROID", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://setup-guide.example/aMail", send.getStringExtra(Intent.EXTRA_TEXT));
		email.findViewById(R.id.btnViewPDF).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Share text and viewed data are the same guide link.
		assertEquals("http://setup-guide.example/aMail", view.getDataString());
	}

	@Test
	public void transactionsShowUnderDateHeadersAndATapOpensOne() {
		host.signIn("jsmith", "dragons1");
		Activity transactions = open(R.id.DragoncardTransactions);
		// Today's entries sit under TODAY, yesterday's under its date header, newest first within
		// each day.
		assertEquals("TODAY\n$8.50\nHandschumacher Dining Center\nDining Dollars\n" + header(-1) + "\n$24.99\nUniversity Bookstore\nDragon Dollars\n$4.25\nCoffee Bar\nDining Dollars\n",
				Host.screenText(transactions));

		firstList(transactions.findViewById(R.id.dragoncardTransactionsRoot)).performItemClick(null, 0, 0);
		// Detail of the first row: transaction and post date are both today, followed by the card
		// balance.
		assertEquals("Handschumacher Dining Center\nDining Dollars\nAMOUNT\n$8.50\nTRANSACTION DATE\n" + date(0) + "\nPOST DATE\n" + date(0) + "\nBALANCE\n$152.25\n",
				Host.screenText(host.follow()));
	}

	@Test
	public void mealSwipesShowNewestFirstAndAreFetchedOnlyWhenNotFreshlyCachedAndOnline() {
		Activity dashboard = host.signIn("jsmith", "dragons1");
		// Times are padded to one width, so single-digit hours get two leading spaces.
		String swipes = "TODAY\nLunch\nHandschumacher Dining Center\n  7:45 AM\n" + header(-1) + "\nDinner\nHandschumacher Dining Center\n  6:30 PM\nBreakfast\nUrban Eatery\n12:20 AM\n";
		assertEquals(swipes, Host.screenText(open(R.id.DragoncardMealSwipes)));

		// The fresh cache is shown again without a request, which would now fail and empty it
		Host.prefs().edit().putString("authKey", "revoked").commit();
		assertEquals(swipes, Host.screenText(open(R.id.DragoncardMealSwipes)));
		// With no cache and no network, nothing is asked and the network message shows
		new File(dashboard.getFilesDir(), "jsmith_" + dashboard.getString(R.string.meal_swipes)).delete();
		// The hook runs for every later activity, so the menu's new screen sees no active network.
		host.beforeEachActivity(activity -> shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null));
		assertEquals(dashboard.getString(R.string.failover_network) + "\n", Host.screenText(open(R.id.DragoncardMealSwipes)));
	}

	@Test
	public void withNothingCachedHoldsAndCoopAskTheApi() {
		Activity dashboard = host.signIn("jsmith", "dragons1");
		new File(dashboard.getFilesDir(), "jsmith_" + dashboard.getString(R.string.holds)).delete();
		new File(dashboard.getFilesDir(), "jsmith_" + dashboard.getString(R.string.interviews)).delete();

		assertTrue(Host.screenText(open(R.id.Holds)).contains("\nAccounts Receivable\n"));
		assertEquals(header(2) + "\n10:00 AM\nAcme Software\n", Host.screenText(open(R.id.Coop)));
	}

	@Test
	public void aUserWithoutRecordsGetsEachScreensNoDataMessageAndAnIdWithoutPhoto() {
		// This faculty account has no records in the stub, so each screen shows its own empty
		// message.
		host.signIn("akim", "faculty1");
		assertEquals("Could not find Holds data\n", Host.screenText(open(R.id.Holds)));
		assertEquals("Could not find any GPA data\n", Host.screenText(open(R.id.GPA)));
		assertEquals("Could not find any scheduled on-campus CO-OP Interviews\n", Host.screenText(open(R.id.Coop)));
		assertEquals("Could not find Transactions data\n", Host.screenText(open(R.id.DragoncardTransactions)));
		assertEquals("Could not find Meal Swipes data\n", Host.screenText(open(R.id.DragoncardMealSwipes)));
		WebView noAdvisors = open(R.id.Advisors).findViewById(R.id.html_message);
		// With no advisors, the message comes as HTML loaded into a WebView instead of as cards.
		assertTrue(shadowOf(noAdvisors).getLastLoadData().data.startsWith("<h3>No Advisors Found</h3>"));

		Activity card = open(R.id.MyId);
		assertEquals("Alex Kim\n10072215\nFaculty\nGet your mobile ID card\n", Host.screenText(card));
		// No photo in the stub hides the photo view, while name, id and role still show.
		assertEquals(View.GONE, card.findViewById(R.id.myPhoto).getVisibility());
	}
}
