/*
 * One calendar entry for a course. Its start, end and modification times arrive and stay as plain
 * strings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CourseCalendarEntry {
    /**
     * Decoded as a double, like the other entry IDs in these models.
     */
    @SerializedName("CalendarEntryID")
    public double CalendarEntryID;
    /**
     * Unlike the CrnTerm keys elsewhere, this value is read from the JSON key CrnTermString.
     */
    @SerializedName("CrnTermString")
    public String CrnTermString;
    @SerializedName("Title")
    public String Title;
    @SerializedName("Message")
    public String Message;
    @SerializedName("MessageFormatType")
    public String MessageFormatType;
    @SerializedName("StartDate")
    public String StartDate;
    @SerializedName("EndDate")
    public String EndDate;
    @SerializedName("EventType")
    public String EventType;
    @SerializedName("LastModified")
    public String LastModified;
}
