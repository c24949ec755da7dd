/*
 * One directory record, held in arrays by _Instructor. Field names repeat the JSON keys exactly,
 * prefixes included, yet each keeps its @SerializedName, so renaming a field won't break parsing.
 * Most values are Strings: three campus address lines, two phone numbers plus a fax, name parts
 * and identifiers.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _PhonebookEntry {
    /**
     * Primitive double; it reads 0.0 when the key is missing.
     */
    @SerializedName("dPoints")
    public double dPoints;

    @SerializedName("uiRecordId")
    public String uiRecordId;

    @SerializedName("vcAcademicProgram")
    public String vcAcademicProgram;

    @SerializedName("vcCampusAddressCity")
    public String vcCampusAddressCity;

    @SerializedName("vcCampusAddressCountry")
    public String vcCampusAddressCountry;

    @SerializedName("vcCampusAddressLine1")
    public String vcCampusAddressLine1;

    @SerializedName("vcCampusAddressLine2")
    public String vcCampusAddressLine2;

    @SerializedName("vcCampusAddressLine3")
    public String vcCampusAddressLine3;

    @SerializedName("vcCampusAddressState")
    public String vcCampusAddressState;

    @SerializedName("vcCampusAddressZip")
    public String vcCampusAddressZip;

    @SerializedName("vcCampusPhone1")
    public String vcCampusPhone1;

    @SerializedName("vcCampusPhone2")
    public String vcCampusPhone2;

    @SerializedName("vcCampusPhoneFax")
    public String vcCampusPhoneFax;

    @SerializedName("vcCollegeDepartment")
    public String vcCollegeDepartment;

    @SerializedName("vcDirectoryCode")
    public String vcDirectoryCode;

    @SerializedName("vcEmailAddress")
    public String vcEmailAddress;

    @SerializedName("vcMajorJob")
    public String vcMajorJob;

    @SerializedName("vcNameFirst")
    public String vcNameFirst;

    @SerializedName("vcNameHonorific")
    public String vcNameHonorific;

    @SerializedName("vcNameLast")
    public String vcNameLast;

    @SerializedName("vcNameMiddle")
    public String vcNameMiddle;

    @SerializedName("vcNameSuffix")
    public String vcNameSuffix;

    @SerializedName("vcUniversity")
    public String vcUniversity;

    @SerializedName("vcUniversityId")
    public String vcUniversityId;

    @SerializedName("vcUserId")
    public String vcUserId;

    /**
     * Primitive boolean; it is false when the key is missing, the same as an explicit false.
     */
    @SerializedName("bStudent")
    public boolean bStudent;
}
