/*
 * Wraps announcement entries with an ErrorMessage and a primitive LastRefreshed defaulting to 0.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Announcements {

    @SerializedName("Data")
    public _Announcement[] Data;

    @SerializedName("ErrorMessage")
    public String ErrorMessage;

    public long LastRefreshed;
}
