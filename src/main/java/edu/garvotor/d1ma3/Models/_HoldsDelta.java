/*
 * Pairs the hold array with the Hash string sent beside it.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _HoldsDelta {
    @SerializedName("Data")
    public _Hold[] Data;
    @SerializedName("Hash")
    public String Hash;
}
