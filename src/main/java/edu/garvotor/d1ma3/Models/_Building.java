/*
 * Holds a building title and info text with latitude and longitude kept as Strings, which need
 * parsing before numeric use.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Building {

    @SerializedName("Title")
    public String Title;

    @SerializedName("Info")
    public String Info;

    @SerializedName("Latitude")
    public String Latitude;

    @SerializedName("Longitude")
    public String Longitude;

}
