/*
 * Holds one booked appointment as returned in JSON, mostly as Strings, including start, end and
 * duration values that callers must parse themselves.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Appointment {

    @SerializedName("ConfirmationNumber")
    public String ConfirmationNumber;

    @SerializedName("ActivityName")
    public String ActivityName;

    @SerializedName("AppointmentStartDate")
    public String AppointmentStartDate;

    @SerializedName("AppointmentEndDate")
    public String AppointmentEndDate;

    @SerializedName("AppointmentDurationMin")
    public String AppointmentDurationMin;

    @SerializedName("ClientFirstName")
    public String ClientFirstName;

    @SerializedName("ClientLastName")
    public String ClientLastName;

    /**
     * Boxed, so an absent key gives null, distinct from false.
     */
    @SerializedName("IsConfirmed")
    public Boolean IsConfirmed;

    /**
     * Cancel or reschedule data arrives under two keys, an HTML string and a plain one, both kept
     * as raw text.
     */
    @SerializedName("CancelOrRescheduleLinkHTML")
    public String CancelOrRescheduleLinkHTML;

    @SerializedName("CancelOrRescheduleLink")
    public String CancelOrRescheduleLink;

    /**
     * These four external id keys also appear in _AdvisorAppt under the same names.
     */
    @SerializedName("ActivityExternalId")
    public String ActivityExternalId;

    @SerializedName("ResourceExternalId")
    public String ResourceExternalId;

    @SerializedName("ClientExternalId")
    public String ClientExternalId;

    @SerializedName("LocationExternalId")
    public String LocationExternalId;

    @SerializedName("ClientTimezone")
    public String ClientTimezone;

}
