package edu.garvotor.d1ma3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Boot receiver. Sets the background refresh alarm when background updating is enabled in the
 * shared "d1ma3" preferences.
 */
public class AutoStartUp extends BroadcastReceiver
{ 	
	private String CLASSNAME = "AutoStartUp";
	
	public static final String ONE_TIME = "onetime";  
	
    @Override
    public void onReceive(Context c, Intent intent)
    {
    	// Reads the background updating setting
   		SharedPreferences prefs = c.getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
		if (prefs.getBoolean("backgroundUpdatingEnabled", false))
			new AlarmManagerBroadcastReceiver().SetAlarm(c);
    }
}
