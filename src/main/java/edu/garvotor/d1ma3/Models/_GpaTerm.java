/*
 * One term's description, code, GPA summary and per-course grades. The capitalized keys map onto
 * lower camel fields.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _GpaTerm {
    @SerializedName("Description")
    public String description;
    @SerializedName("TermCode")
    public String termCode;
    @SerializedName("TermGPA")
    public _Gpa termGpa;
    @SerializedName("Grades")
    public _GpaGrades[] grades;
}
