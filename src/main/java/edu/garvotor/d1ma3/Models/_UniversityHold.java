/*
 * Gson reads one account hold into this class. The keys End, Code, Details and Start become
 * EndDate, HoldCode, HoldDetails and StartDate, and the dates stay strings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * class for a university hold on a student's account
 */
public class _UniversityHold {

    @SerializedName("Contact") public _HoldsContact Contact;
    @SerializedName("End") public String EndDate;
    @SerializedName("Code") public String HoldCode;
    @SerializedName("Details") public String HoldDetails;
    @SerializedName("Name") public String Name;
    @SerializedName("Start") public String StartDate;
}
