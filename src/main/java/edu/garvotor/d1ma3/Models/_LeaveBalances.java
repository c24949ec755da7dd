/*
 * Envelope shaped like _Interviews: an error text, a LastRefreshed stamp and a Data object holding
 * the hashed balance list.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _LeaveBalances {
    @SerializedName("Data")
    public _LeaveBalancesDelta Data;

    @SerializedName("ErrorMessage")
    public String ErrorMessage;

    /**
     * Boxed Long; null until set.
     */
    public Long LastRefreshed;
}
