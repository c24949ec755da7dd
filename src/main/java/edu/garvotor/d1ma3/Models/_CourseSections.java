/*
 * Response envelope pairing an ErrorMessage with a delta of sections. LastRefreshed is a Long that
 * stays null when its key is absent.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CourseSections {
    @SerializedName("ErrorMessage")
    public String ErrorMessage;
    @SerializedName("Data")
    public _CourseSectionsDelta Data;
    public Long LastRefreshed;
}
