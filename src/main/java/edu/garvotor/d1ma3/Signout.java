package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

/**
 * Signs the user out: clears the signed-in preferences and the user's cached files, then starts
 * the app again from Splash, which takes the guest path, in a cleared task.
 */
public class Signout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences d1ma3 = getSharedPreferences("d1ma3", 0);
		String user = d1ma3.getString("user", "");

		// Per-user cache files are named "<user>_<name>"
		File[] files = getFilesDir().listFiles();
		if (user.length() > 0 && files != null) {
			for (File file : files) {
				if (file.getName().startsWith(user + "_"))
					file.delete();
			}
		}

		// commit, not apply: the next activity reads these in its onCreate
		d1ma3.edit()
			.remove("user")
			.remove("rootuser")
			.remove("authKey")
			.remove("authKeyTS")
			.remove("authKeyTsMs")
			.remove("userRoles")
			.remove("SecondsSinceRolesLastChecked")
			.remove("lastRequestUri")
			.remove("lastAuthHeader")
			.remove(user + "_lmsDataLastAccessed")
			.commit();

		Intent toLaunch = new Intent(this, Splash.class);
		toLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(toLaunch);
		finish();
	}
}
