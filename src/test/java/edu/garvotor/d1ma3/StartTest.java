/*
 * Starts the app from Splash with no user signed in and checks the guest dashboard it lands on.
 * The preview items from the server's seeded store must show in the screen's text, Signin must be
 * shown and Signout hidden, and every entry named in the auth_sections array must be grey and not
 * clickable.
 */
package edu.garvotor.d1ma3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void guestStartShowsContentPreviewAndGreysSigninEntries() throws Exception {
		Host.freshApi();
		Host host = new Host();
		host.start(Splash.class);
		Activity screen = host.followAll();

		assertTrue(screen instanceof GuestDashboard);
		String text = Host.screenText(screen);
		for (String shown : new String[] { "Winter Concert", "Snow on the quad", "Rank these campus traditions",
				"New food trucks on campus", "Research grant for clean water", "Dragons win the home opener", "Hofstra", "Towson" })
			assertTrue(shown, text.contains(shown));
		TextView signin = screen.findViewById(R.id.Signin);
		assertEquals(View.VISIBLE, signin.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.Signout).getVisibility());
		// Each name in auth_sections is looked up as a view id by name, so the array and the
		// layout's ids must match.
		for (String name : screen.getResources().getStringArray(R.array.auth_sections)) {
			TextView entry = screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
			assertEquals(name, Color.GRAY, entry.getCurrentTextColor());
			assertFalse(name, entry.isClickable());
		}
	}
}
