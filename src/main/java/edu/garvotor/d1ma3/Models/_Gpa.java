/*
 * GPA figures kept as strings. The capitalized hours keys map to lower camel fields, while gpa
 * matches as is.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Gpa {
    @SerializedName("HoursAttempted")
    public String hoursAttempted;
    @SerializedName("HoursEarned")
    public String hoursEarned;
    @SerializedName("gpa")
    public String gpa;
}
