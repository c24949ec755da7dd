/*
 * Stand-in for Google Play services' availability check (the Play services host app can't be had
 * here): the maps stand-in in this folder is always there, so the answer is SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
