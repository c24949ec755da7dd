/*
 * Gson reads one campus vendor into this class: address, categories, coordinates, merchant id,
 * phone numbers, website, and open and close strings for each weekday. FullAddress, Status and the
 * seven day Hours fields have no SerializedName. Gson fills them only from keys with exactly those
 * names, so otherwise they stay null unless something assigns them.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * represents a vendor on campus
 */
public class _Vendor {
    @SerializedName("AddressFriendly") public String AddressFriendly;
    @SerializedName("AddressStreet") public String AddressStreet;
    @SerializedName("City") public String City;
    @SerializedName("EatCategory") public String EatCategory;  // Bakery, Deli, etc
    @SerializedName("FriClose") public String FriClose;
    /**
     * Unlike FriOpen and FriClose, this field has no annotation. The same is true of every day's
     * Hours field.
     */
    public String FriHours;
    @SerializedName("FriOpen") public String FriOpen;
    public String FullAddress;
    /**
     * HasMenus and MerchantId are boxed, so a missing key leaves them null. The primitive
     * Latitude, Longitude and Zip fall back to 0 instead.
     */
    @SerializedName("HasMenus") public Boolean HasMenus;
    @SerializedName("Icon") public String Icon;
    @SerializedName("Latitude") public double Latitude;
    @SerializedName("Longitude") public double Longitude;
    @SerializedName("MerchantId") public Integer MerchantId;
    @SerializedName("MerchantName") public String MerchantName;
    @SerializedName("MonClose") public String MonClose;
    public String MonHours;
    @SerializedName("MonOpen") public String MonOpen;
    @SerializedName("PhoneDial") public String PhoneDial;
    @SerializedName("PhoneDisplay") public String PhoneDisplay;
    @SerializedName("SatClose") public String SatClose;
    public String SatHours;
    @SerializedName("SatOpen") public String SatOpen;
    @SerializedName("ShopCategory") public String ShopCategory;
    @SerializedName("State") public String State;
    public String Status;
    @SerializedName("SunClose") public String SunClose;
    public String SunHours;
    @SerializedName("SunOpen") public String SunOpen;
    @SerializedName("ThuClose") public String ThuClose;
    public String ThuHours;
    @SerializedName("ThuOpen") public String ThuOpen;
    @SerializedName("TueClose") public String TueClose;
    public String TueHours;
    @SerializedName("TueOpen") public String TueOpen;
    @SerializedName("Website") public String Website;
    @SerializedName("WedClose") public String WedClose;
    public String WedHours;
    @SerializedName("WedOpen") public String WedOpen;
    /**
     * Gson parses Zip as a number, so the JSON value must be numeric. A missing key gives 0.
     */
    @SerializedName("Zip") public int Zip;
}
