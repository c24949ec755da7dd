/*
 * Wraps _BusSchedules entries with a primitive LastRefreshed defaulting to 0.
 */
package edu.garvotor.d1ma3.Models;

public class _BusSchedulesList {
    public _BusSchedules[] Data;
    public long LastRefreshed;
}
