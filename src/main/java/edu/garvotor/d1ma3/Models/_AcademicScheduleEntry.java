/*
 * Holds one schedule row read by Gson, with every annotated value kept as a String, times
 * included.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _AcademicScheduleEntry {
    @SerializedName("SFRSTCR_TERM_CODE")
    public String SFRSTCR_TERM_CODE;

    @SerializedName("SFRSTCR_PIDM")
    public String SFRSTCR_PIDM;

    @SerializedName("SFRSTCR_ERROR_FLAG")
    public String SFRSTCR_ERROR_FLAG;

    @SerializedName("SSBSECT_CRN")
    public String SSBSECT_CRN;

    @SerializedName("SSBSECT_SEQ_NUMB")
    public String SSBSECT_SEQ_NUMB;

    @SerializedName("SUBJ")
    public String SUBJ;

    @SerializedName("CRSE")
    public String CRSE;

    @SerializedName("BLDG")
    public String BLDG;

    @SerializedName("ROOM")
    public String ROOM;

    @SerializedName("BEGIN_TIME")
    public String BEGIN_TIME;

    @SerializedName("END_TIME")
    public String END_TIME;

    /**
     * Not annotated, so unless the Gson naming policy maps a key to it, it stays null as a boxed
     * Integer.
     */
    public Integer dayOfWeek;


}
