/*
 * Wraps an array of course activity records with an ErrorMessage from the same response.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CourseActivityList {
    @SerializedName("Data")
    public _CourseActivity[] Data;
    @SerializedName("ErrorMessage")
    public String ErrorMessage;
}
