package edu.garvotor.d1ma3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import apistub.ApiServer;

/**
 * Does the OS's part for the app under Robolectric: starts the API stand-in, launches activities,
 * follows the ones the app starts, runs the services it starts, and lets AsyncTasks (on real
 * threads) and the main looper settle.
 */
final class Host {
	private static ApiServer api;

	/** The API stand-in with a freshly loaded store, on the port the API strings name. */
	static ApiServer freshApi() throws Exception {
		if (api != null)
			api.stop();
		api = new ApiServer(ApiServer.STORE).start(ApiServer.PORT);
		return api;
	}

	private final AtomicInteger running = new AtomicInteger();
	private final ExecutorService threads = Executors.newCachedThreadPool();
	private ActivityController<? extends Activity> current;
	/** The simple name of each activity started, in turn. */
	final List<String> reached = new ArrayList<String>();

	Host() {
		// A device always has its id
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a7c9d2b4e36");
		// and OpenGL ES 2.0, which each activity's ActivityManager reports
		beforeEachActivity(activity -> {
			ConfigurationInfo info = new ConfigurationInfo();
			info.reqGlEsVersion = 0x20000;
			shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		});
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			threads.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	/**
	 * Sets device-wide state on each activity before its onCreate: Robolectric keeps a system
	 * service's state per context, where a device has it once for all.
	 */
	void beforeEachActivity(Consumer<Activity> setup) {
		app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				setup.accept(activity);
			}

			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app's own preferences. */
	static SharedPreferences prefs() {
		return app().getSharedPreferences("d1ma3", 0);
	}

	/** Launches an activity as the launcher would, and lets it settle. */
	<T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		if (current != null)
			current.pause().stop();
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		current = controller;
		reached.add(cls.getSimpleName());
		settle();
		return controller.get();
	}

	/** Turns the device: the OS recreates the current activity, which handles no configuration change itself. */
	void rotate() {
		Configuration turned = new Configuration(app().getResources().getConfiguration());
		turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		current.configurationChange(turned);
		settle();
	}

	/** Starts the activity the app last asked for (none: null), pausing the current one. */
	@SuppressWarnings("unchecked")
	Activity follow() {
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return null;
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return start(cls, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Follows every activity the app starts, in turn, until it starts no more; the last one. */
	Activity followAll() {
		Activity last = current == null ? null : current.get();
		for (Activity next = follow(); next != null; next = follow())
			last = next;
		return last;
	}

	Activity current() {
		return current.get();
	}

	/** Runs the main looper, started services and background tasks until all are idle. */
	void settle() {
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("the app did not settle");
	}

	/** Waits for the background tasks alone: what they hand the main looper stays queued. */
	void awaitBackground() throws InterruptedException {
		while (running.get() > 0)
			Thread.sleep(10);
	}

	@SuppressWarnings("unchecked")
	private void runStartedServices() {
		for (Intent intent = shadowOf(app()).getNextStartedService(); intent != null; intent = shadowOf(app()).getNextStartedService()) {
			try {
				Class<?> cls = Class.forName(intent.getComponent().getClassName());
				if (IntentService.class.isAssignableFrom(cls))
					Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
				else
					Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** From the guest start, signs in through the menu's Sign in entry; the screen it lands on. */
	Activity signIn(String user, String password) {
		start(Splash.class);
		followAll().findViewById(R.id.Signin).performClick();
		Activity signin = follow();
		((EditText) signin.findViewById(R.id.userName)).setText(user);
		((EditText) signin.findViewById(R.id.pwd)).setText(password);
		signin.findViewById(R.id.ButtonSendFeedback).performClick();
		settle();
		return followAll();
	}

	/** The text a user sees on the activity's screen, one shown TextView a line. */
	static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.findViewById(android.R.id.content), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
		}
	}
}
