/*
 * Stand-in for Firebase Analytics (it needs Google's servers). Only the members the app calls;
 * events are accepted and recorded nowhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	public static final class Event {
		public static final String SELECT_CONTENT = "select_content";
	}

	public static final class Param {
		public static final String ITEM_NAME = "item_name";
		public static final String CONTENT_TYPE = "content_type";
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public void logEvent(String name, Bundle params) {
	}
}
