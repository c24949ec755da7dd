package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * represents Vendor Price
 */
public class _VendorMenuPrice {
    @SerializedName("Calories") public String calories;
    /**
     * A primitive int, so a missing OrderNumber reads as 0, unlike the nullable orderNum on items
     * and sections.
     */
    @SerializedName("OrderNumber") public int orderNum;

    @SerializedName("Price")
    public String price; //Note: we need to handle it if this is a 0. Right now it's "".

    @SerializedName("Title") public String title;
    @SerializedName("PriceUnit") public String unit;
    // Price units: $ per unit, Meal, Sheet Rental, Sheet Use, per package
    // other units: personal, studio, single, double, outofsession, gamespace
}
