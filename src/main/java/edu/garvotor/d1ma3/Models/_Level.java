/*
 * One academic level as parsed from JSON: its code, its description and a nested _Gpa object.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Level {
    @SerializedName("LevelCode")
    public String LevelCode;

    /**
     * The key "Description" maps onto the lowercase field description, and "Gpa" onto gpa.
     */
    @SerializedName("Description")
    public String description;

    @SerializedName("Gpa")
    public _Gpa gpa;
}
