/*
 * A merchant record parsed by Gson. It shares most location and contact fields with _Place, and
 * adds payment flags, menu availability, a weekly schedule and separate eat and shop category
 * arrays. The Accepts* flags, Active and HasMenus are ints rather than booleans, so checks compare
 * numbers and a missing key reads as 0. Latitude and Longitude are primitive doubles that default
 * to 0.0 when absent, which is itself a valid coordinate.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Class to represent _Merchant information
 */
public class _Merchant {
    @SerializedName("AcceptsCash")
    public int AcceptsCash;

    @SerializedName("AcceptsCredit")
    public int AcceptsCredit;

    @SerializedName("AcceptsDiningDollars")
    public int AcceptsDiningDollars;

    @SerializedName("AcceptsDragonDollars")
    public int AcceptsDragonDollars;

    @SerializedName("AcceptsMealSwipes")
    public int AcceptsMealSwipes;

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

    @SerializedName("Corridor")
    public String Corridor;

    @SerializedName("Description")
    public String Description;

    /**
     * EatCategories and ShopCategories are separate arrays; either one is null rather than empty
     * when its key is missing.
     */
    @SerializedName("EatCategories")
    public String[] EatCategories;

    @SerializedName("Email")
    public String Email;

    @SerializedName("Floor")
    public String Floor;

    @SerializedName("GUID")
    public String GUID;

    @SerializedName("HasMenus")
    public int HasMenus;

    @SerializedName("Icon")
    public String Icon;

    @SerializedName("Image")
    public String Image;

    @SerializedName("Latitude")
    public double Latitude;

    @SerializedName("Longitude")
    public double Longitude;

    @SerializedName("Name")
    public String Name;

    @SerializedName("PhoneDial")
    public String PhoneDial;

    @SerializedName("PhoneDisplay")
    public String PhoneDisplay;

    @SerializedName("Room")
    public String Room;

    /**
     * Nested per-weekday hours; null when the JSON carries no schedule.
     */
    @SerializedName("Schedule")
    public _MerchantSchedule Schedule;

    @SerializedName("ShopCategories")
    public String[] ShopCategories;

    @SerializedName("ShortName")
    public String ShortName;

    @SerializedName("SinglePlatformID")
    public String SinglePlatformID;

    @SerializedName("State")
    public String State;

    @SerializedName("Updated")
    public String Updated;

    @SerializedName("Website")
    public String Website;

    @SerializedName("Zip")
    public String Zip;
}
