/*
 * Wraps calendar entries in a mutable ArrayList, with an ErrorMessage read from the same response.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class _CourseCalendarEntries {
    @SerializedName("Data")
    public ArrayList<_CourseCalendarEntry> Data;
    @SerializedName("ErrorMessage")
    public String ErrorMessage;
}
