/*
 * Holds one building record with its name forms, location, address, contact and layout details,
 * read by Gson from the keys in each annotation.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Bldg {

    @SerializedName("GUID")
    public String GUID;

    /**
     * An int rather than a boolean, so Gson reads a JSON number here and rejects true or false.
     */
    @SerializedName("Active")
    public int Active;

    @SerializedName("Name")
    public String Name;

    @SerializedName("ShortName")
    public String ShortName;

    @SerializedName("BannerShortName")
    public String BannerShortName;

    @SerializedName("Description")
    public String Description;

    @SerializedName("Updated")
    public String Updated;

    @SerializedName("Image")
    public String Image;

    /**
     * Coordinates are doubles here, unlike the String latitude and longitude in _Building and
     * _BusStop, so they can be used directly in arithmetic.
     */
    @SerializedName("Latitude")
    public double Latitude;

    @SerializedName("Longitude")
    public double Longitude;

    @SerializedName("AddressFriendly")
    public String AddressFriendly;

    @SerializedName("AddressStreet")
    public String AddressStreet;

    @SerializedName("City")
    public String City;

    @SerializedName("State")
    public String State;

    @SerializedName("Zip")
    public String Zip;

    @SerializedName("Email")
    public String Email;

    @SerializedName("Website")
    public String Website;

    @SerializedName("BuildingNumber")
    public String BuildingNumber;

    @SerializedName("PhoneDial")
    public String PhoneDial;

    @SerializedName("PhoneDisplay")
    public String PhoneDisplay;

    @SerializedName("Room")
    public String Room;

    @SerializedName("Floor")
    public String Floor;

    @SerializedName("Floors")
    public String Floors;

    @SerializedName("Campus")
    public String Campus;

    @SerializedName("YearBuilt")
    public String YearBuilt;

    /**
     * An array, since a building can carry several type strings; null when the key is missing.
     */
    @SerializedName("BuildingType")
    public String[] BuildingType;

    @SerializedName("Icon")
    public String Icon;

}
