/*
 * Gson reads one student's registration profile into this class: name parts, email,
 * classification, level and major codes, photo location and user id, each from the JSON key with
 * the same capitalized name.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _StudentRegistration {

    /**
     * Codes and classification are stored as free text and are not checked against any fixed set.
     */
    @SerializedName("Classification") public String Classification;  //         Senior or Junior or etc...
    @SerializedName("EmailAddress") public String EmailAddress;
    @SerializedName("FirstName") public String FirstName;
    @SerializedName("LastName") public String LastName;
    @SerializedName("LevelCode") public String LevelCode;  //      UGRD
    @SerializedName("MajorCode") public String MajorCode;  //      CPAP
    @SerializedName("MiddleName") public String MiddleName;
    @SerializedName("PhotoUrl") public String PhotoUrl;
    @SerializedName("UserId") public String UserId;
}
