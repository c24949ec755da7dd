/*
 * Holds paired new and old counts of events, grades and announcements for the CrnTerm values
 * listed.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CourseActivity {
    @SerializedName("CrnTerm")
    public String[] CrnTerm;
    /**
     * These counts are primitive ints, so a missing key leaves a count at 0, the same as a real
     * zero.
     */
    @SerializedName("NewEvents")
    public int NewEvents;
    @SerializedName("OldEvents")
    public int OldEvents;
    @SerializedName("NewGrades")
    public int NewGrades;
    @SerializedName("OldGrades")
    public int OldGrades;
    @SerializedName("NewAnnouncements")
    public int NewAnnouncements;
    @SerializedName("OldAnnouncements")
    public int OldAnnouncements;
}
