/*
 * One day's meal times. The JSON key MealTimes fills the lower-case mealTimes field.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Day {
    @SerializedName("Day")
    public String Day;
    @SerializedName("MealTimes")
    public _MealTime[] mealTimes;
}
