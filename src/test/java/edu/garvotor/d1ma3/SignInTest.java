/*
 * Drives sign-in, sign-out and signed-in restarts of the app under Robolectric, then checks the
 * app's shared preferences, its per-user cache files and the JSON store of the ApiServer that
 * Host.freshApi returns. setUp builds a new server and Host before each test, so no user is stored
 * when a test begins; tests that need a user call host.signIn first. Several tests then edit the
 * saved key, its timestamp or a cache file, and start from Splash again to see which path the app
 * takes.
 */
package edu.garvotor.d1ma3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import apistub.ApiServer;
import edu.garvotor.d1ma3.Helpers.ObjectCache;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private Host host;
	private ApiServer api;

	@Before
	public void setUp() throws Exception {
		// The tests read this server's store to see what the app sent, and write to it to change
		// what the app will receive.
		api = Host.freshApi();
		host = new Host();
	}


	@Test
	public void signInWithSchoolAddressLandsOnUserDashboardWithDelta() {
		// The full school address is given, yet the stored user is the bare id "jsmith".
		Activity screen = host.signIn("jsmith@school.edu", "dragons1");

		assertTrue(screen instanceof UserDashboard);
		assertEquals("jsmith", Host.prefs().getString("user", ""));
		assertEquals("student,welcome-week-ug", Host.prefs().getString("userRoles", ""));
		assertNotNull(new ObjectCache(screen, "jsmith").getMeDelta());
		assertEquals(1, new ObjectCache(screen, "jsmith").getHolds().Data.Data.length);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.Signout).getVisibility());
		// Takes the first entry under "devices", which is the one this sign-in registered for
		// jsmith with push turned on.
		JsonObject device = api.store.getAsJsonObject("devices").entrySet().iterator().next().getValue().getAsJsonObject();
		assertEquals("jsmith", device.get("LastKnownUserId").getAsString());
		assertTrue(device.get("IsPushNotificationActive").getAsBoolean());
		assertEquals("3.9", api.store.getAsJsonArray("appDownloads").get(0).getAsJsonObject().get("clientVersion").getAsString());
	}

	@Test
	public void aPasswordWithAnAccentSignsIn() {
		// The stored password gets a non-ASCII "á", so the sign-in only reaches the dashboard if
		// that character reaches the server unchanged.
		api.user("jsmith").addProperty("password", "dr\u00e1gons1");
		Activity screen = host.signIn("jsmith", "dr\u00e1gons1");

		assertTrue(screen instanceof UserDashboard);
		assertEquals("jsmith", Host.prefs().getString("user", ""));
	}

	@Test
	public void wrongPasswordShowsFailureAndEmptyFieldSendsNothing() {
		// The sign-in screen is reached by hand, through Splash and the guest screen's Signin
		// entry, so the fields can be filled one at a time.
		host.start(Splash.class);
		host.followAll().findViewById(R.id.Signin).performClick();
		Activity signin = host.follow();
		((EditText) signin.findViewById(R.id.userName)).setText("jsmith");
		// With the password empty, the tap leaves the button showing and raises no error message.
		signin.findViewById(R.id.ButtonSendFeedback).performClick();
		host.settle();
		assertEquals(View.VISIBLE, signin.findViewById(R.id.ButtonSendFeedback).getVisibility());
		assertEquals(View.GONE, signin.findViewById(R.id.errorMessage).getVisibility());

		((EditText) signin.findViewById(R.id.pwd)).setText("wrong");
		signin.findViewById(R.id.ButtonSendFeedback).performClick();
		host.settle();
		TextView error = signin.findViewById(R.id.errorMessage);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertTrue(error.getText().toString().startsWith("That user-id and password didn't work"));
		// A failed sign-in starts no screen and stores no user, so the app stays on the sign-in
		// screen and signed out.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		assertEquals("", Host.prefs().getString("user", ""));
	}

	@Test
	public void signedInStartWithOldKeyGoesThroughSignout() {
		host.signIn("jsmith", "dragons1");
		// Backdates the key's timestamp by 14 days: 14 × 24 × 3600 × 1000 = 1,209,600,000 ms
		// before now.
		Host.prefs().edit().putLong("authKeyTsMs", System.currentTimeMillis() - 14L * 24 * 3600 * 1000).commit();

		// The forceReload extra makes Splash reload instead of going on from what is cached.
		host.start(Splash.class, new android.content.Intent(Host.app(), Splash.class).putExtra("forceReload", true));
		Activity screen = host.followAll();

		assertTrue(screen instanceof GuestDashboard);
		assertEquals("", Host.prefs().getString("user", ""));
	}

	@Test
	public void signedInStartWithOldKeyAndFreshCacheOpensNoUserDashboard() {
		host.signIn("jsmith", "dragons1");
		Host.prefs().edit().putLong("authKeyTsMs", System.currentTimeMillis() - 14L * 24 * 3600 * 1000).commit();
		// Forgets the screens reached during sign-in, so the check below sees only this start's
		// path.
		host.reached.clear();

		host.start(Splash.class);
		Activity screen = host.followAll();

		assertTrue(screen instanceof GuestDashboard);
		// Even with the cache fresh, the old key sends the start through Signout and back to
		// Splash, and UserDashboard never opens.
		assertEquals("[Splash, Signout, Splash, GuestDashboard]", host.reached.toString());
	}

	@Test
	public void signOutFromMenuClearsUserAndReturnsToGuestStart() {
		Activity dashboard = host.signIn("jsmith", "dragons1");
		// The cached delta file is named from the user id, an underscore and the meDelta string
		// resource.
		File delta = new File(dashboard.getFilesDir(), "jsmith_" + dashboard.getString(R.string.meDelta));
		assertTrue(delta.exists());

		dashboard.findViewById(R.id.Signout).performClick();
		Activity screen = host.followAll();

		assertTrue(screen instanceof GuestDashboard);
		assertFalse(delta.exists());
		// Sign-out also empties the saved authKey, not only the user and the delta file.
		assertEquals("", Host.prefs().getString("authKey", ""));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.Signin).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.Signout).getVisibility());
	}

	@Test
	public void aWrongKeyShowsTheFailover() {
		host.signIn("jsmith", "dragons1");
		// A key the server rejects, with the cached delta removed, forces the dashboard to fetch
		// and fail.
		Host.prefs().edit().putString("authKey", "not-the-key").commit();
		new File(Host.app().getFilesDir(), "jsmith_" + Host.app().getString(R.string.meDelta)).delete();
		host.start(Splash.class);
		Activity screen = host.followAll();
		assertTrue(screen instanceof UserDashboard);
		// The dashboard still opens, but shows the failover text in place of the user's data.
		assertTrue(Host.screenText(screen).startsWith("Could not find User Dashboard data"));
	}
}
