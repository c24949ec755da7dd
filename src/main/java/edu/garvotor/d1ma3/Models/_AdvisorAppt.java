/*
 * Holds one appointment as ten String fields, including the date in milliseconds and the duration,
 * so callers must parse those before doing arithmetic.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _AdvisorAppt {

    @SerializedName("ActivityName")
    public String ActivityName;

    @SerializedName("ActivityDescription")
    public String ActivityDescription;

    /**
     * Gson reads a JSON number into this String as its text, so 1000 becomes "1000".
     */
    @SerializedName("DateInMillis")
    public String DateInMillis;

    @SerializedName("FriendlyDate")
    public String FriendlyDate;

    @SerializedName("FriendlyAddress")
    public String FriendlyAddress;

    @SerializedName("ActivityExternalId")
    public String ActivityExternalId;

    @SerializedName("ResourceExternalId")
    public String ResourceExternalId;

    @SerializedName("ClientExternalId")
    public String ClientExternalId;

    @SerializedName("LocationExternalId")
    public String LocationExternalId;

    @SerializedName("Duration")
    public String Duration;

}
