package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Class for holding the details of a student schedule
 */
public class _StudentSchedule {
    @SerializedName("Day") public String Day;
    /**
     * Null, not an empty array, when the Entries key is absent.
     */
    @SerializedName("Entries") public _AcademicScheduleEntry[] Entries;
}
