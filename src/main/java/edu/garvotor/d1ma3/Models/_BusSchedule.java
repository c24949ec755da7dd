/*
 * Pairs an int array of operating days with a list of _BusRun entries, all Serializable types.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class _BusSchedule implements Serializable {
    @SerializedName("DaysOfOperation")
    public int[] DaysOfOperation;
    @SerializedName("BusRuns")
    public ArrayList<_BusRun> busRuns;
}
