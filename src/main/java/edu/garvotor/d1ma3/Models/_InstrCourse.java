/*
 * One course row as Gson reads it. Every field stays a String, including CRN, the number and the
 * section, so leading zeros or letters in those values survive untouched.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _InstrCourse {
    @SerializedName("CRN")
    public String CRN;

    @SerializedName("CourseName")
    public String CourseName;

    @SerializedName("CourseNumber")
    public String CourseNumber;

    @SerializedName("CourseSection")
    public String CourseSection;

    @SerializedName("CourseSubject")
    public String CourseSubject;

    @SerializedName("TermDescription")
    public String TermDescription;

    @SerializedName("YearTerm")
    public String YearTerm;
}
