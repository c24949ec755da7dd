/*
 * A campus place record with the location and contact fields also found in _Merchant. It has no
 * payment flags or hours, and carries one Categories array instead of two.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Place {

    @SerializedName("GUID")
    public String GUID;

    @SerializedName("Name")
    public String Name;

    @SerializedName("ShortName")
    public String ShortName;

    /**
     * An int flag, so checks compare numbers and an absent key reads as 0.
     */
    @SerializedName("Active")
    public int Active;

    @SerializedName("AddressFriendly")
    public String AddressFriendly;

    @SerializedName("AddressStreet")
    public String AddressStreet;

    @SerializedName("Campus")
    public String Campus;

    @SerializedName("City")
    public String City;

    @SerializedName("Floor")
    public String Floor;

    @SerializedName("Room")
    public String Room;

    @SerializedName("State")
    public String State;

    @SerializedName("Zip")
    public String Zip;

    @SerializedName("Description")
    public String Description;

    @SerializedName("Email")
    public String Email;

    @SerializedName("Icon")
    public String Icon;

    @SerializedName("Image")
    public String Image;

    @SerializedName("PhoneDial")
    public String PhoneDial;

    @SerializedName("PhoneDisplay")
    public String PhoneDisplay;

    @SerializedName("Updated")
    public String Updated;

    @SerializedName("Website")
    public String Website;

    /**
     * Primitive double; an absent coordinate reads 0.0, which is itself a valid position.
     */
    @SerializedName("Latitude")
    public double Latitude;

    @SerializedName("Longitude")
    public double Longitude;

    @SerializedName("Categories")
    public String[] Categories;
}
