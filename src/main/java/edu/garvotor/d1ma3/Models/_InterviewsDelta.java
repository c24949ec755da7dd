/*
 * Pairs a Hash string with the interview array; it is reached through _Interviews.Data, so the
 * list sits at Data.Data.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _InterviewsDelta {
    @SerializedName("Hash")
    public String Hash;

    @SerializedName("Data")
    public _Interview[] Data;
}
