package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _WWSession {
    /**
     * Boxed Booleans here stay null when absent, so check for null before unboxing.
     */
    @SerializedName("allowsWaitlist") public Boolean AllowsWaitlist;
    @SerializedName("collegeId") public String CollegeId;
    @SerializedName("description") public String Description;
    @SerializedName("end") public String EndDate;  //in isoTime
    @SerializedName("id") public String Id;
    @SerializedName("imageUri") public String ImageUri;
    @SerializedName("isDropBy") public Boolean IsDropBy;
    @SerializedName("isMandatory") public Boolean IsMandatory;
    @SerializedName("isVirtual") public Boolean IsVirtual;
    @SerializedName("locationDescription") public String LocationDescription; //full description (combination of name and address I think)
    @SerializedName("locationId") public String LocationId;

    @SerializedName("orientationId") public String OrientationId;  //I think that this is the conference id (?)
    /**
     * Both counts are int and read as 0 when absent, so a cap of 0 may mean the key was missing.
     */
    @SerializedName("registrationCap") public int RegistrationCap;  //The max. number of people that are allowed in
    @SerializedName("registrationCount") public int RegistrationCount;  //number of people that are currently in

    @SerializedName("registrationEndDate") public String RegistrationEndDate;  //in isoTime
    @SerializedName("sponsor") public String Sponsor;
    @SerializedName("start") public String StartDate;  //in isoTime
    @SerializedName("status") public String Status; // "status": "Registered",
    @SerializedName("title") public String Title;

    //These tags could be null or empty
    @SerializedName("trackIds") public String[] TrackIds;

    @SerializedName("videoLink") public String VideoLink;  //could be null
}
