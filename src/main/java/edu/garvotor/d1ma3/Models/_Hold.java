/*
 * One hold record with code, description, dates, department, cause, impact and contact strings,
 * plus a nested university hold.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Hold {
    @SerializedName("HoldCode")
    public String HoldCode;
    @SerializedName("HoldDescription")
    public String HoldDescription;
    @SerializedName("StartDate")
    public String StartDate;
    @SerializedName("EndDate")
    public String EndDate;
    @SerializedName("DepartmentName")
    public String DepartmentName;
    @SerializedName("PossibleCause")
    public String PossibleCause;
    @SerializedName("Impact")
    public String Impact;
    @SerializedName("Email")
    public String Email;
    @SerializedName("Phone")
    public String Phone;
    /**
     * Null unless the JSON carries a value under UniversityHold.
     */
    @SerializedName("UniversityHold")
    public _UniversityHold UniversityHold;
}
