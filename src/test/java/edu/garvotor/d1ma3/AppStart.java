package edu.garvotor.d1ma3;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host (README): the API stand-in, then Splash launched under Robolectric,
 * each activity it reaches printed, and the text of the last screen.
 * Run with: mvn -q test -Dtest=AppStart
 * With -Dstart.user=... -Dstart.password=..., it signs in first through the menu's Sign in entry.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.freshApi();
		Host host = new Host();
		Activity screen;
		if (System.getProperty("start.user") != null) {
			screen = host.signIn(System.getProperty("start.user"), System.getProperty("start.password", ""));
		} else {
			host.start(Splash.class);
			screen = host.followAll();
		}
		for (String name : host.reached)
			System.out.println("reached: " + name);
		System.out.println("---- " + screen.getTitle() + " ----");
		System.out.print(Host.screenText(screen));
	}
}
