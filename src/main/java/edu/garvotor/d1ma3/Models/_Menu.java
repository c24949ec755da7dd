/*
 * A titled menu split into an array of _Day entries.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Menu {
    @SerializedName("MenuTitle")
    public String MenuTitle;

    @SerializedName("Days")
    public _Day[] days;
}
