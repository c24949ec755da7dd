/*
 * One section within a vendor menu, holding its array of menu items.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * represents a section of a vendor menu
 */
public class _VendorMenuSection {
    @SerializedName("Description") public String desc;
    @SerializedName("Id") public String id;
    @SerializedName("Items") public _VendorMenuItem[] items;
    @SerializedName("Name") public String name;
    /**
     * This is an Integer, so a missing orderNumber reads as null rather than 0. Note that this
     * JSON key is lowercase.
     */
    @SerializedName("orderNumber") public Integer orderNum;
    @SerializedName("Title") public String title;
}
