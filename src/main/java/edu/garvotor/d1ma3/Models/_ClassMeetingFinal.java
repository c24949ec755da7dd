/*
 * Repeats the twelve annotated keys of _ClassMeeting without extending it, so a change to one
 * class does not reach the other, and adds five unannotated fields.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _ClassMeetingFinal {
    @SerializedName("BuildingCode")
    public String BuildingCode;

    @SerializedName("BuildingDescription")
    public String BuildingDescription;

    @SerializedName("DaysOfWeek")
    public String DaysOfWeek;

    @SerializedName("DeliveryMethod")
    public String DeliveryMethod;

    @SerializedName("EndDate")
    public String EndDate;

    @SerializedName("EndTime")
    public String EndTime;

    @SerializedName("IsFinal")
    public boolean IsFinal;

    @SerializedName("RoomCode")
    public String RoomCode;

    @SerializedName("ScheduleCode")
    public String ScheduleCode;

    @SerializedName("ScheduleDescription")
    public String ScheduleDescription;

    @SerializedName("StartDate")
    public String StartDate;

    @SerializedName("StartTime")
    public String StartTime;

    public Long StartDateMs;
    public String CourseNumber;
    public String SubjectCode;
    public String Section;
    public String crnTerm;
}
