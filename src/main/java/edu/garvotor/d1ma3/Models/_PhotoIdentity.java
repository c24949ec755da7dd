/*
 * Identity details for one person: an id, a photo URI, name parts and a role list.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _PhotoIdentity {
    @SerializedName("UniversityId")
    public String UniversityId;

    @SerializedName("PhotoUri")
    public String PhotoUri;

    @SerializedName("FirstName")
    public String FirstName;

    @SerializedName("MiddleName")
    public String MiddleName;

    @SerializedName("LastName")
    public String LastName;

    @SerializedName("Roles")
    public String[] Roles;

    /**
     * No annotation and a boxed Long, so it stays null unless set.
     */
    public Long LastRefreshed;
}
