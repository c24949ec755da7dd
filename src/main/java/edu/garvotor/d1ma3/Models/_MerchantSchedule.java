/*
 * Maps each weekday key to its _MerchantScheduleHours. The fields appear in alphabetical order,
 * which Gson ignores because it matches by key, and any day absent from the JSON is left null.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _MerchantSchedule {
    @SerializedName("Friday")
    public _MerchantScheduleHours Friday;

    @SerializedName("Monday")
    public _MerchantScheduleHours Monday;

    @SerializedName("Saturday")
    public _MerchantScheduleHours Saturday;

    @SerializedName("Sunday")
    public _MerchantScheduleHours Sunday;

    @SerializedName("Thursday")
    public _MerchantScheduleHours Thursday;

    @SerializedName("Tuesday")
    public _MerchantScheduleHours Tuesday;

    @SerializedName("Wednesday")
    public _MerchantScheduleHours Wednesday;

}
