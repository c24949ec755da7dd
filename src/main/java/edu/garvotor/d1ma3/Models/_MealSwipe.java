/*
 * Gson mapping of one swipe record: location, period and transaction date.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Represents meal swipe information
 */
public class _MealSwipe {

    @SerializedName("LocationDescription")
    public String LocationDescription;

    /**
     * PeriodCode is an int and ShowDailySwipes is a boolean, so a missing key yields 0 or false;
     * TransactionDate stays a raw String.
     */
    @SerializedName("PeriodCode")
    public int PeriodCode;

    @SerializedName("PeriodDescription")
    public String PeriodDescription;

    @SerializedName("ShowDailySwipes")
    public boolean ShowDailySwipes;

    @SerializedName("TransactionDate")
    public String TransactionDate;
}
