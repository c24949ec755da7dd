/*
 * Gson reads one location into this class, mapping lowercase JSON keys to capitalized fields. The
 * key street becomes AddressStreet, and zipCode becomes Zip, which is kept as a string.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _WWLocation {
    @SerializedName("addressFriendly") public String AddressFriendly;
    @SerializedName("street") public String AddressStreet;
    @SerializedName("city") public String City;
    @SerializedName("id") public String Id;
    /**
     * Latitude and Longitude are primitive doubles, so a missing coordinate reads as 0.0.
     */
    @SerializedName("latitude") public double Latitude;
    @SerializedName("longitude") public double Longitude;
    @SerializedName("name") public String Name;
    @SerializedName("shortName") public String ShortName;
    @SerializedName("state") public String State;
    @SerializedName("zipCode") public String Zip;
}
