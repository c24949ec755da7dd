/*
 * Holds one named stop with latitude and longitude as Strings, which need parsing for numeric use.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class _BusStop implements Serializable{
    @SerializedName("Latitude")
    public String latitude;
    @SerializedName("Longitude")
    public String longitude;
    @SerializedName("Name")
    public String name;
}
