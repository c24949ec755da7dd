/*
 * Bundles one course's calendar entries, announcements and gradebook entries under a CrnTerm. Each
 * nested wrapper keeps its own ErrorMessage beside the outer one.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CourseData {
    @SerializedName("CrnTerm")
    public String CrnTerm;
    @SerializedName("CalendarEntries")
    public _CourseCalendarEntries CalendarEntries;
    @SerializedName("Announcements")
    public _CourseAnnouncements Announcements;
    @SerializedName("GradebookEntries")
    public _GradebookEntries GradebookEntries;
    @SerializedName("ErrorMessage")
    public String ErrorMessage;
}
