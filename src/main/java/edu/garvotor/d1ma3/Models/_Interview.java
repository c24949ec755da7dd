/*
 * One interview slot from a JSON reply. The Java fields are lowerCamelCase while the keys are
 * PascalCase, so each @SerializedName carries the mapping. Renaming a field is harmless, but
 * editing a key string breaks parsing. Dates and times stay unparsed Strings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Interview {
    @SerializedName("EndTime")
    public String endTime;

    @SerializedName("StartTime")
    public String startTime;

    @SerializedName("InterviewType")
    public String interviewType;

    @SerializedName("InterviewDate")
    public String interviewDate;

    @SerializedName("JobNumber")
    public String jobNumber;

    @SerializedName("JobTitle")
    public String jobTitle;

    @SerializedName("EmployerName")
    public String employerName;

    @SerializedName("JobDescription")
    public String jobDescription;

    @SerializedName("RoomId")
    public String roomId;
}
