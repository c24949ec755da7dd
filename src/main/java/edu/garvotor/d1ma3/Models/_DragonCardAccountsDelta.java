/*
 * Pairs the decoded account array with the Hash string sent beside it.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _DragonCardAccountsDelta {
    @SerializedName("Data")
    public _DragonCardAccount[] Data;
    @SerializedName("Hash")
    public String Hash;
}
