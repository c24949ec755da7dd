/*
 * Holds one scheduled meeting of a class, with building, room, days, delivery, dates and times all
 * kept as Strings except the IsFinal flag.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _ClassMeeting {
    @SerializedName("BuildingCode")
    public String BuildingCode;

    @SerializedName("BuildingDescription")
    public String BuildingDescription;

    /**
     * Days arrive in one String, so code needing single days must split or scan it itself.
     */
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
}
