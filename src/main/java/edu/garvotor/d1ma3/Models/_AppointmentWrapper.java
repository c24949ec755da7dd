/*
 * Bundles schedule link strings, in HTML and plain form, with an appointment array and an _Hours
 * object.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _AppointmentWrapper {

    @SerializedName("ScheduleLinkHTML")
    public String ScheduleLinkHTML;

    @SerializedName("ScheduleLink")
    public String ScheduleLink;

    @SerializedName("Appointments")
    public _Appointment[] Appointments;

    @SerializedName("Hours")
    public _Hours Hours;

}
