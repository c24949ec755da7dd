/*
 * Envelope pairing an ErrorMessage with a holds delta and a nullable LastRefreshed.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Holds {
    @SerializedName("ErrorMessage")
    public String ErrorMessage;
    @SerializedName("Data")
    public _HoldsDelta Data;
    public Long LastRefreshed;
}
