/*
 * Wraps the announcements with an ErrorMessage. Data is an ArrayList, so callers can add or remove
 * entries after decoding.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class _CourseAnnouncements {
    @SerializedName("Data")
    public ArrayList<_CourseAnnouncement> Data;
    @SerializedName("ErrorMessage")
    public String ErrorMessage;
}
