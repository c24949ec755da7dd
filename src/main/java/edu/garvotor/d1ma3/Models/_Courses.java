/*
 * Groups the courses of a single term, with that term decoded alongside.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Courses {
    @SerializedName("Courses")
    public _Course[] Courses;
    @SerializedName("Term")
    public _Term Term;
}
