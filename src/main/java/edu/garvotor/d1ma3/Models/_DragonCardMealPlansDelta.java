/*
 * Pairs the meal plan array with the Hash string sent alongside it.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _DragonCardMealPlansDelta {
    @SerializedName("Data")
    public _DragonCardMealPlan[] Data;
    @SerializedName("Hash")
    public String Hash;
}
