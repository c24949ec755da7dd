/*
 * Envelope pairing one decoded feed with an ErrorMessage from the same response.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _FeedList {
    @SerializedName("ErrorMessage")
    public String ErrorMessage;
    @SerializedName("Data")
    public _Feed Data;
}
