/*
 * Hash plus the _LeaveBalance array, reached as _LeaveBalances.Data.Data.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _LeaveBalancesDelta {
    @SerializedName("Hash")
    public String Hash;

    @SerializedName("Data")
    public _LeaveBalance[] Data;
}
