/*
 * Holds the section array together with the Hash string sent alongside it.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CourseSectionsDelta {
    @SerializedName("Data")
    public _CourseSection[] Data;
    @SerializedName("Hash")
    public String Hash;
}
