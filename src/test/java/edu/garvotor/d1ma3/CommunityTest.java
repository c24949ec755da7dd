package edu.garvotor.d1ma3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import apistub.ApiServer;
import edu.garvotor.d1ma3.Helpers.CandidCampusAdapter;
import edu.garvotor.d1ma3.Helpers.DynamicListView;
import edu.garvotor.d1ma3.Models._CandidCampus;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	private Host host;
	private ApiServer api;

	private static final List<String> SUBJECTS = Arrays.asList("Registration opens", "Co-op fair", "Library hours", "Spring parking permits");

	@Before
	public void setUp() throws Exception {
		api = Host.freshApi();
		host = new Host();
	}

	@Test
	public void announcementsListThisYearsNewestFirstFromTheDeltaAndFromTheApi() {
		TextView link = host.signIn("jsmith", "dragons1").findViewById(R.id.announcements);
		assertEquals("3 Personal Announcements", link.getText().toString());
		link.performClick();
		Activity list = host.follow();
		assertEquals(Arrays.asList("Registration opens", "Co-op fair", "Library hours"), shown(list, SUBJECTS));

		new File(list.getFilesDir(), "jsmith_" + list.getString(R.string.announcements)).delete();
		list.findViewById(R.id.Announcements).performClick();
		assertEquals(Arrays.asList("Registration opens", "Co-op fair", "Library hours"), shown(host.follow(), SUBJECTS));
	}

	@Test
	public void openingAnAnnouncementMarksItReadAndDismissHidesOnlyIt() {
		Activity shown = newestAnnouncement();
		assertEquals("Registration opens", ((TextView) shown.findViewById(R.id.Title)).getText().toString());
		assertTrue(announcement(4).get("IsRead").getAsBoolean());
		assertFalse(announcement(14).get("IsRead").getAsBoolean());
		// the dashboard's card counts this year's other two unread
		shown.findViewById(R.id.Dashboard).performClick();
		assertEquals("2 Personal Announcements", ((TextView) host.follow().findViewById(R.id.announcements)).getText().toString());

		shown.findViewById(R.id.DeleteAnnouncement).performClick();
		host.settle();
		assertTrue(announcement(4).get("IsDismissed").getAsBoolean());
		assertEquals(Arrays.asList("Co-op fair", "Library hours"), shown(host.follow(), SUBJECTS));
	}

	@Test
	public void dismissWithTheServerOutSaysSoAndStillHidesTheAnnouncement() {
		Activity shown = newestAnnouncement();
		api.stop();
		shown.findViewById(R.id.DeleteAnnouncement).performClick();
		host.settle();
		assertTrue(ShadowToast.showedToast("Not able to delete at this time"));
		assertEquals(Arrays.asList("Co-op fair", "Library hours"), shown(host.follow(), SUBJECTS));
	}

	@Test
	public void candidCampusShowsPhotosWithTopCaptionsAndAGuestCannotSubmit() throws Exception {
		host.start(Splash.class);
		ImageView current = host.followAll().findViewById(R.id.candidCampusImg);
		assertPhoto(current);
		current.performClick();
		Activity photos = host.follow();
		assertPhoto(((ListView) photos.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.image));
		String text = Host.screenText(photos);
		assertTrue(text, text.contains("Snow on the quad\nPhoto by Sam Lee\nTOP CAPTIONS\n+12   The quad in its winter coat (akim)\n+3     Winter is here (jsmith)\n"));
		List<_CandidCampus> listed = ((CandidCampusAdapter) ((ListView) photos.findViewById(R.id.list)).getAdapter()).candidCampus;
		assertEquals(2, listed.size());
		assertEquals("Rowing on the river", listed.get(1).PhotoCaption);

		photos.getActionBar().setSelectedNavigationItem(1);
		host.settle();
		assertEquals("Sign in to submit", ShadowToast.getTextOfLatestToast());
		assertNull(host.follow());
	}

	@Test
	public void submittedPhotoIsPreviewedCroppedAndTurnedThenStoredAndListedWithItsImage() throws Exception {
		// The gallery's pick: an 80x40 photo taken turned a quarter clockwise
		Gallery.file = new File(Host.app().getFilesDir(), "pick.jpg");
		ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "jpg", Gallery.file);
		ExifInterface exif = new ExifInterface(Gallery.file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		Robolectric.setupContentProvider(Gallery.class, "com.android.providers.media.documents");
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		host.signIn("jsmith", "dragons1").findViewById(R.id.CandidCampus).performClick();
		Activity photos = host.follow();
		photos.getActionBar().setSelectedNavigationItem(1);
		host.settle();
		Activity submit = host.follow();
		submit.findViewById(R.id.selectImg).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(submit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(submit).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7")));

		Bitmap preview = ((BitmapDrawable) ((android.widget.ImageView) submit.findViewById(R.id.scaledPreviewImage)).getDrawable()).getBitmap();
		assertEquals(520, preview.getWidth());
		assertEquals(520, preview.getHeight());
		assertEquals(80, shadowOf(preview).getCreatedFromBitmap().getWidth());
		assertEquals(20, shadowOf(preview).getCreatedFromX());
		assertEquals(40, shadowOf(preview).getCreatedFromWidth());
		assertEquals("Matrix[pre=[], set={}, post=[scale 13.0 13.0, rotate 90.0]]", shadowOf(shadowOf(preview).getCreatedFromMatrix()).getDescription());
		ViewGroup picked = submit.findViewById(R.id.selectedImageGroup);
		assertEquals(View.VISIBLE, picked.getVisibility());
		((EditText) submit.findViewById(R.id.caption)).setText("Sunset over the quad");
		((EditText) submit.findViewById(R.id.credit)).setText("Jordan");
		picked.getChildAt(picked.getChildCount() - 1).performClick();
		host.settle();

		JsonObject stored = api.store.getAsJsonArray("candidSubmissions").get(0).getAsJsonObject();
		assertEquals("jsmith", stored.get("UserId").getAsString());
		assertEquals("Sunset over the quad", stored.get("Caption").getAsString());
		assertEquals("Jordan via CampusApp for Android", stored.get("Credit").getAsString());
		byte[] photo = Base64.decode(stored.get("PhotoAsBase64String").getAsString(), Base64.DEFAULT);
		assertEquals(520, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
		// Listed first once the list's cache is gone, with its own image
		new File(Host.app().getFilesDir(), "candidCampus.bin").delete();
		Activity listed = host.follow();
		assertTrue(listed instanceof CandidCampus);
		View row = ((ListView) listed.findViewById(R.id.list)).getChildAt(0);
		assertEquals("Sunset over the quad", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertPhoto(row.findViewById(R.id.image));
	}

	@Test
	public void candidQuestionListsPastQuestionsAndOpensTheCurrentOne() {
		host.signIn("jsmith", "dragons1").findViewById(R.id.CandidQuestion).performClick();
		Activity past = host.follow();
		String text = Host.screenText(past);
		assertTrue(text, text.contains("Where do you study best?\nQuestion by Student Life\n60.0%    Library\n40.0%    Coffee shop\n\n+4     The fourth floor is silent (akim)\n"));
		assertTrue(text, text.contains("Rank the dining halls\nQuestion by Dining Services\n1.4         Handschumacher\n1.6         Urban Eatery\n\n+12   Taco Tuesday! (lpark)\n"));
		assertFalse(text.contains("Rank these campus traditions"));

		past.getActionBar().setSelectedNavigationItem(1);
		host.settle();
		Activity current = host.follow();
		assertTrue(current instanceof CurrentQuestion);
		assertEquals("Rank these campus traditions", ((TextView) current.findViewById(R.id.questiontext)).getText().toString());
	}

	@Test
	public void currentQuestionIsRankedByDraggingAndTheStoredVoteShowsInTheResults() {
		Activity current = currentQuestion(host.signIn("jsmith", "dragons1"));
		assertEquals("TODAY", ((TextView) current.findViewById(R.id.date)).getText().toString());
		DynamicListView rank = current.findViewById(R.id.rankList);
		// Long-press Welcome Week, drag it above Homecoming, let go
		touch(rank, MotionEvent.ACTION_DOWN, rank.getChildAt(2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
		touch(rank, MotionEvent.ACTION_MOVE, rank.getChildAt(0));
		touch(rank, MotionEvent.ACTION_UP, rank.getChildAt(0));
		assertEquals(Arrays.asList("Welcome Week", "Homecoming", "Spring Fling"), rank.mItems);
		current.findViewById(R.id.voteRankGroupBtn).performClick();
		host.settle();
		assertEquals("[{\"QuestionAnswerId\":123,\"RankOrder\":1},{\"QuestionAnswerId\":121,\"RankOrder\":2},{\"QuestionAnswerId\":122,\"RankOrder\":3}]",
				api.store.getAsJsonObject("candidVotes").getAsJsonObject("jsmith").get("12").toString());

		TextView results = currentQuestion(current).findViewById(R.id.questionAnswers);
		assertTrue(results.getText().toString().endsWith("You have voted on this question!"));
	}

	@Test
	public void choiceQuestionsShowTheirWidgetAndSendOnlyAChosenVote() {
		JsonObject question = api.store.getAsJsonArray("candidQuestions").get(0).getAsJsonObject();
		question.addProperty("QuestionType", "M");
		Activity current = currentQuestion(host.signIn("jsmith", "dragons1"));
		ViewGroup boxes = current.findViewById(R.id.questionsCheckboxGroup);
		View vote = ((ViewGroup) current.findViewById(R.id.checkboxLabelGroup)).getChildAt(1);
		vote.performClick();
		assertEquals("You must select an answer", ShadowToast.getTextOfLatestToast());
		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		((CheckBox) boxes.getChildAt(2)).setChecked(true);
		vote.performClick();
		host.settle();
		assertEquals("[{\"QuestionAnswerId\":121,\"RankOrder\":0},{\"QuestionAnswerId\":123,\"RankOrder\":0}]",
				api.store.getAsJsonObject("candidVotes").getAsJsonObject("jsmith").get("12").toString());

		api.store.getAsJsonObject("candidVotes").remove("jsmith");
		question.addProperty("QuestionType", "S");
		current = currentQuestion(current);
		vote = ((ViewGroup) current.findViewById(R.id.radioLabelGroup)).getChildAt(1);
		vote.performClick();
		host.settle();
		assertFalse(api.store.getAsJsonObject("candidVotes").has("jsmith"));
		((ViewGroup) current.findViewById(R.id.questionsRadioGroup)).getChildAt(1).performClick();
		vote.performClick();
		host.settle();
		assertEquals("[{\"QuestionAnswerId\":122,\"RankOrder\":0}]", api.store.getAsJsonObject("candidVotes").getAsJsonObject("jsmith").get("12").toString());
	}

	@Test
	public void commentFromTheDropDownIsStoredAndMarksTheQuestionCommented() {
		Activity current = currentQuestion(host.signIn("jsmith", "dragons1"));
		Activity form = commentForm(current, "Homecoming, obviously");
		send(form);
		assertTrue(form.isFinishing());
		assertTrue(ShadowToast.showedToast("Thanks for your comment"));

		JsonArray comments = api.store.getAsJsonArray("candidQuestions").get(0).getAsJsonObject().getAsJsonArray("Comments");
		JsonObject comment = comments.get(0).getAsJsonObject();
		assertEquals("Homecoming, obviously", comment.get("CommentText").getAsString());
		assertEquals("jsmith", comment.get("UserId").getAsString());
		assertEquals(12, comment.get("QuestionId").getAsLong());
		TextView link = currentQuestion(current).findViewById(R.id.leaveComment);
		assertEquals("You have commented on this question!", link.getText().toString());
	}

	@Test
	public void commentWithTheServerOutSaysSoAndLeavesTheQuestionUncommented() {
		Activity form = commentForm(currentQuestion(host.signIn("jsmith", "dragons1")), "Homecoming, obviously");
		api.stop();
		send(form);
		assertFalse(ShadowToast.showedToast("Thanks for your comment"));
		assertTrue(ShadowToast.showedToast("Not able to send your comment at this time"));
		assertEquals("", Host.prefs().getString("jsmith_CQ_commented", ""));
	}

	@Test
	public void commentInAnotherScriptIsStoredAsTyped() {
		send(commentForm(currentQuestion(host.signIn("jsmith", "dragons1")), "Βιβλιοθήκη 图书馆"));

		JsonArray comments = api.store.getAsJsonArray("candidQuestions").get(0).getAsJsonObject().getAsJsonArray("Comments");
		assertEquals("Βιβλιοθήκη 图书馆", comments.get(0).getAsJsonObject().get("CommentText").getAsString());
	}

	@Test
	public void directorySearchListsMatchesWithTheirStars() {
		Activity directory = search(host.signIn("jsmith", "dragons1"), "alex kim");
		ListView results = (ListView) ((ViewGroup) directory.findViewById(R.id.results)).getChildAt(0);
		assertEquals(2, results.getCount());
		assertEquals("Kim, Alex Jordan ", row(results, 0).get("name"));
		assertEquals("*****", row(results, 0).get("match"));
		assertEquals("Kimball, Alexandra ", row(results, 1).get("name"));
		assertEquals("**", row(results, 1).get("match"));
	}

	@Test
	public void directoryResultShowsLinkedCardAndAddsItToContacts() {
		Activity directory = search(host.signIn("jsmith", "dragons1"), "kim");
		ListView results = (ListView) ((ViewGroup) directory.findViewById(R.id.results)).getChildAt(0);
		results.performItemClick(results.getChildAt(0), 0, 0);
		Activity card = host.follow();
		assertEquals("Alex J Kim", ((TextView) card.findViewById(R.id.name)).getText().toString());
		assertEquals("Associate Professor", ((TextView) card.findViewById(R.id.majorJob)).getText().toString());
		assertEquals(1, ((TextView) card.findViewById(R.id.phone)).getUrls().length);
		assertEquals("mailto:akim@university.example", ((TextView) card.findViewById(R.id.email)).getUrls()[0].getURL());
		assertEquals("3141 Chestnut St\nPhiladelphia, PA 19104", ((TextView) card.findViewById(R.id.address)).getText().toString());

		clickText(card, "Add to Contacts");
		List<ContentProviderOperation> saved = shadowOf(card.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(6, saved.size());
		assertTrue(saved.get(1).toString(), saved.get(1).toString().contains("Alex J Kim"));
		assertTrue(saved.get(5).toString(), saved.get(5).toString().contains("Northfield Institute"));
	}

	@Test
	public void emptyOrUnboxedSearchSendsNothingAndBoxesNarrowTheMatches() {
		Activity directory = search(host.signIn("jsmith", "dragons1"), "");
		View button = directory.findViewById(R.id.BtnSearchSubmit);
		assertTrue(button.isClickable());
		assertEquals(View.GONE, directory.findViewById(R.id.results).getVisibility());

		((EditText) directory.findViewById(R.id.terms)).setText("zed");
		button.performClick();
		host.settle();
		assertTrue(((TextView) directory.findViewById(R.id.tips)).getText().toString().startsWith("Your search found no results.\n\n"));

		((CheckBox) directory.findViewById(R.id.employeesCheckbox)).setChecked(false);
		((CheckBox) directory.findViewById(R.id.facultyCheckbox)).setChecked(false);
		((CheckBox) directory.findViewById(R.id.studentsCheckbox)).setChecked(false);
		((EditText) directory.findViewById(R.id.terms)).setText("kim");
		button.performClick();
		assertTrue(button.isClickable());
		((CheckBox) directory.findViewById(R.id.studentsCheckbox)).setChecked(true);
		button.performClick();
		host.settle();
		ListView results = (ListView) ((ViewGroup) directory.findViewById(R.id.results)).getChildAt(0);
		assertEquals(1, results.getCount());
		results.performItemClick(results.getChildAt(0), 0, 0);
		Activity card = host.follow();
		assertEquals("Kim Alvarez Jr", ((TextView) card.findViewById(R.id.name)).getText().toString());
		assertEquals(View.GONE, card.findViewById(R.id.phone).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.addressLabel).getVisibility());
	}

	/** Through jsmith's dashboard card to the announcements list, and its newest announcement. */
	private Activity newestAnnouncement() {
		host.signIn("jsmith", "dragons1").findViewById(R.id.announcements).performClick();
		// The newest day's header, then its announcement's one-row list
		ViewGroup days = (ViewGroup) ((ViewGroup) host.follow().findViewById(R.id.announcementsRoot)).getChildAt(0);
		((ListView) days.getChildAt(1)).performItemClick(null, 0, 0);
		return host.follow();
	}

	/** Through the menu's Candid Question entry and the drop-down's current question. */
	private Activity currentQuestion(Activity screen) {
		screen.findViewById(R.id.CandidQuestion).performClick();
		Activity past = host.follow();
		past.getActionBar().setSelectedNavigationItem(1);
		host.settle();
		return host.follow();
	}

	/** Through the current question's drop-down to the comment form, with the text typed in. */
	private Activity commentForm(Activity current, String text) {
		current.getActionBar().setSelectedNavigationItem(2);
		host.settle();
		Activity form = host.follow();
		((EditText) form.findViewById(R.id.comment)).setText(text);
		return form;
	}

	/** Taps the comment form's submit button and lets the request finish. */
	private void send(Activity form) {
		((ViewGroup) form.findViewById(R.id.comment).getParent()).getChildAt(2).performClick();
		host.settle();
	}

	/** Through the menu's Directory entry, a search for the terms with all boxes ticked. */
	private Activity search(Activity screen, String terms) {
		screen.findViewById(R.id.Directory).performClick();
		Activity directory = host.follow();
		((EditText) directory.findViewById(R.id.terms)).setText(terms);
		directory.findViewById(R.id.BtnSearchSubmit).performClick();
		host.settle();
		return directory;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> row(ListView list, int position) {
		return (Map<String, String>) list.getItemAtPosition(position);
	}

	private JsonObject announcement(long id) {
		for (com.google.gson.JsonElement item : api.user("jsmith").getAsJsonArray("announcements"))
			if (item.getAsJsonObject().get("AnnouncementID").getAsLong() == id)
				return item.getAsJsonObject();
		throw new AssertionError(id);
	}

	/** Those of the texts the screen shows, in the order it shows them. */
	private static List<String> shown(Activity activity, List<String> texts) {
		List<String> lines = new ArrayList<String>(Arrays.asList(Host.screenText(activity).split("\n")));
		lines.retainAll(texts);
		return lines;
	}

	private static void clickText(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	/** The view shows an image Glide loaded (on its own threads) from the address listed, not the app_image of a failed load. */
	private static void assertPhoto(ImageView view) throws InterruptedException {
		for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(String.valueOf(view.getDrawable()), view.getDrawable() instanceof GlideBitmapDrawable);
	}

	/** A finger at the middle of the row, as the list sees it. */
	private static void touch(ListView list, int action, View row) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
	}

	/** The host's gallery: the picked document, and the media store row that holds its file. */
	public static class Gallery extends ContentProvider {
		static File file;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "document_id", MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { "image:7", file.getPath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
