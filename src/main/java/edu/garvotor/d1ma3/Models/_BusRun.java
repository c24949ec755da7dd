/*
 * Holds one run's departure strings and a wheelchair flag, and is Serializable, which Java
 * serialization of the run list in _BusSchedule requires.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class _BusRun implements Serializable{
    @SerializedName("WheelchairAccessible")
    public boolean wheelchairAccessible;
    @SerializedName("Departures")
    public ArrayList<String> departures;
}
