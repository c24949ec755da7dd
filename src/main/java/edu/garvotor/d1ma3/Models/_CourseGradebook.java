/*
 * Gathers CrnTerms with calendar, gradebook and announcement arrays, plus a separate announcement
 * count.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CourseGradebook {
    @SerializedName("CrnTerms")
    public _CrnTerm[] CrnTerms;
    /**
     * Primitive, so it reads 0 when absent. It is decoded separately from the Announcements
     * array's length.
     */
    @SerializedName("AnnouncementCount")
    public int AnnouncementCount;
    @SerializedName("Calendar")
    public _Calendar[] Calendar;
    @SerializedName("Gradebook")
    public _Gradebook[] Gradebook;
    @SerializedName("Announcements")
    public _Announcement[] Announcements;
}
