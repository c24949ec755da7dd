/*
 * Outer envelope for interviews: an error text, a LastRefreshed stamp, and a Data object that
 * wraps the actual list together with a hash.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Interviews {
    @SerializedName("Data")
    public _InterviewsDelta Data;

    @SerializedName("ErrorMessage")
    public String ErrorMessage;

    /**
     * Boxed Long, so it stays null when never filled in.
     */
    public Long LastRefreshed;
}
