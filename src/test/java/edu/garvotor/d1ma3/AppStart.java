package edu.garvotor.d1ma3;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host (README): the API stand-in, then Splash launched under Robolectric,
 * each activity it reaches printed, and the text of the last screen.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.freshApi();
		Host host = new Host();
		Activity screen = host.start(Splash.class);
		System.out.println("reached: " + screen.getClass().getSimpleName());
		for (Activity next = host.follow(); next != null; next = host.follow()) {
			screen = next;
			System.out.println("reached: " + screen.getClass().getSimpleName());
		}
		System.out.println("---- " + screen.getTitle() + " ----");
		System.out.print(Host.screenText(screen));
	}
}
