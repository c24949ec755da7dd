package edu.garvotor.d1ma3;

import android.app.Activity;
import android.widget.EditText;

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
		Activity screen = host.start(Splash.class);
		System.out.println("reached: " + screen.getClass().getSimpleName());
		screen = followAll(host, screen);
		if (System.getProperty("start.user") != null) {
			screen.findViewById(R.id.Signin).performClick();
			Activity signin = followAll(host, screen);
			((EditText) signin.findViewById(R.id.userName)).setText(System.getProperty("start.user"));
			((EditText) signin.findViewById(R.id.pwd)).setText(System.getProperty("start.password", ""));
			signin.findViewById(R.id.ButtonSendFeedback).performClick();
			host.settle();
			screen = followAll(host, signin);
		}
		System.out.println("---- " + screen.getTitle() + " ----");
		System.out.print(Host.screenText(screen));
	}

	private static Activity followAll(Host host, Activity screen) {
		for (Activity next = host.follow(); next != null; next = host.follow()) {
			screen = next;
			System.out.println("reached: " + screen.getClass().getSimpleName());
		}
		return screen;
	}
}
