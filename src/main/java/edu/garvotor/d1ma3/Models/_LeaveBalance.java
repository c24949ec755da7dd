/*
 * One leave type with its code, title and numeric balance.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _LeaveBalance {
    @SerializedName("Title")
    public String Title;

    /**
     * The primitive double here, and the boolean IsMaxed, default to 0.0 and false when their keys
     * are missing, which cannot be told apart from real values.
     */
    @SerializedName("Balance")
    public double Balance;

    @SerializedName("LeaveCode")
    public String LeaveCode;

    @SerializedName("IsMaxed")
    public boolean IsMaxed;
}
