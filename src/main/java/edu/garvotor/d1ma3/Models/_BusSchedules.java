/*
 * Groups three name strings with arrays of _BusStop and _BusSchedule entries; unlike those parts,
 * it does not implement Serializable.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _BusSchedules {
    @SerializedName("NameFull")
    public String NameFull;
    @SerializedName("NameShort")
    public String NameShort;
    @SerializedName("NameGeographic")
    public String NameGeographic;
    @SerializedName("BusStops")
    public _BusStop[] busStops;
    @SerializedName("BusSchedules")
    public _BusSchedule[] busSchedules;
}
