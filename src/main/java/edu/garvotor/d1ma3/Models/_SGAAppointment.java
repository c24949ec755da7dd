/*
 * One appointment: its activity name, plain and HTML descriptions, start and end dates as unparsed
 * strings, and a reschedule link with its label.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _SGAAppointment {
    @SerializedName("ActivityName")
    public String ActivityName;

    @SerializedName("ActivityDescription")
    public String ActivityDescription;

    @SerializedName("ActivityDescriptionHTML")
    public String ActivityDescriptionHTML;

    @SerializedName("AppointmentStartDate")
    public String AppointmentStartDate;

    @SerializedName("AppointmentEndDate")
    public String AppointmentEndDate;

    @SerializedName("RescheduleAppointmentLink")
    public String RescheduleAppointmentLink;

    @SerializedName("RescheduleAppointmentLinkText")
    public String RescheduleAppointmentLinkText;

    /**
     * Unannotated boxed Long; null until set.
     */
    public Long LastRefreshed;
}
