/*
 * One scheduled section of a course, with its term, meetings and instructors. Gson decodes it from
 * keys that match the field names.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CourseSection {
    @SerializedName("DeliveryMethod")
    public String DeliveryMethod;
    @SerializedName("ScheduleDescription")
    public String ScheduleDescription;
    @SerializedName("ScheduleCode")
    public String ScheduleCode;
    @SerializedName("Crn")
    public String Crn;
    @SerializedName("SubjectCode")
    public String SubjectCode;
    @SerializedName("CourseNumber")
    public String CourseNumber;
    @SerializedName("Section")
    public String Section;
    @SerializedName("CourseTitle")
    public String CourseTitle;
    /**
     * Primitive double, so a missing value becomes 0.0, unlike the nullable Double in _Course.
     */
    @SerializedName("CreditHours")
    public double CreditHours;
    @SerializedName("Term")
    public _Term Term;
    /**
     * Stays null when the key is absent, as does Instructors, so check both before iterating.
     */
    @SerializedName("ClassMeetings")
    public _ClassMeeting[] ClassMeetings;
    @SerializedName("BbCourseId")
    public String BbCourseId;
    @SerializedName("Instructors")
    public _Instructor[] Instructors;
}
