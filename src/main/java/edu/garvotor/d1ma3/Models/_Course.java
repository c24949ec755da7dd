/*
 * Describes one course with its sections nested inside, in the shape Gson decodes it.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Course {
    @SerializedName("SubjectCode")
    public String SubjectCode;
    @SerializedName("CourseNumber")
    public String CourseNumber;
    @SerializedName("CourseTitle")
    public String CourseTitle;
    /**
     * Boxed Double, so an absent CreditHours stays null, while the primitive copy in
     * _CourseSection reads 0.0.
     */
    @SerializedName("CreditHours")
    public Double CreditHours;
    @SerializedName("CourseSections")
    public _CourseSection[] CourseSections;
}
