/*
 * Describes one meal plan's swipe, exchange and full quantities, each with its own label and
 * measure strings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _DragonCardMealPlan {
    @SerializedName("MealDescription")
    public String MealDescription;
    /**
     * Boxed Boolean, so it can be null as well as true or false. Unboxing it in a condition throws
     * NullPointerException when the key was absent.
     */
    @SerializedName("ShowDailySwipes")
    public Boolean ShowDailySwipes;
    @SerializedName("ExchangeMeasure")
    public String ExchangeMeasure;
    @SerializedName("ExchangeLabel")
    public String ExchangeLabel;
    /**
     * Every Integer quantity here is boxed and stays null when its key is missing.
     */
    @SerializedName("DayQuantity")
    public Integer DayQuantity;
    @SerializedName("Measure")
    public String Measure;
    @SerializedName("SwipeQuantityLabel")
    public String SwipeQuantityLabel;
    @SerializedName("ExchangeQuantityLabel")
    public String ExchangeQuantityLabel;
    @SerializedName("FullQuantity")
    public Integer FullQuantity;
    /**
     * Unlike the other quantities, this one is a String and is never parsed into a number.
     */
    @SerializedName("Quantity")
    public String Quantity;
    @SerializedName("SwipeQuantity")
    public Integer SwipeQuantity;
    @SerializedName("ExchangeQuantity")
    public Integer ExchangeQuantity;
    @SerializedName("FullMeasure")
    public String FullMeasure;
    @SerializedName("SwipeLabel")
    public String SwipeLabel;
    @SerializedName("SwipeMeasure")
    public String SwipeMeasure;
}
