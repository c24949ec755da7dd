package edu.garvotor.d1ma3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Broadcast receiver. onReceive touches only the shared "d1ma3" preferences and starts no work.
 */
public class AutoStartUp extends BroadcastReceiver
{ 	
	private String CLASSNAME = "AutoStartUp";
	
	public static final String ONE_TIME = "onetime";  
	
    @Override
    public void onReceive(Context c, Intent intent)
    {
    	// Reads the background updating setting; nothing is scheduled here.
   		SharedPreferences prefs = c.getSharedPreferences("d1ma3", Context.MODE_PRIVATE);
		// The value is read with default false and then discarded.
		prefs.getBoolean("backgroundUpdatingEnabled", false);
    }
}
