/*
 * Open and close values for one day, held as numbers.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _MerchantScheduleHours {

    /**
     * Boxed Double, so a missing time reads as null instead of 0.0.
     */
    @SerializedName("Close")
    public Double Close;

    @SerializedName("Open")
    public Double Open;
}
