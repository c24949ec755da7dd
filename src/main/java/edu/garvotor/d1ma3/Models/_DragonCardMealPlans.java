/*
 * Envelope holding an ErrorMessage, a meal-plan delta and a LastRefreshed Long that can be null.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _DragonCardMealPlans {
    @SerializedName("ErrorMessage")
    public String ErrorMessage;
    @SerializedName("Data")
    public _DragonCardMealPlansDelta Data;
    public Long LastRefreshed;
}
