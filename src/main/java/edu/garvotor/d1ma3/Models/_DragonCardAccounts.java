/*
 * Envelope holding an ErrorMessage, an accounts delta and a LastRefreshed Long that stays null
 * when absent.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _DragonCardAccounts {
    @SerializedName("ErrorMessage")
    public String ErrorMessage;
    @SerializedName("Data")
    public _DragonCardAccountsDelta Data;
    public Long LastRefreshed;
}
