/*
 * A Serializable Gson target for a vendor's menu. It holds descriptive metadata and an array of
 * sections, and each section holds items. The JSON keys map to lowercase fields, with Description
 * becoming desc.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * represents a vendor menu
 */
public class _VendorMenu implements Serializable {
    @SerializedName("AttributionImage") public String attributionImage;
    @SerializedName("AttributionImageLink") public String attributionImageLink;
    @SerializedName("Description") public String desc;
    @SerializedName("Disclaimer") public String disclaimer;
    @SerializedName("Footnote") public String footnote;
    @SerializedName("Id") public String id;
    @SerializedName("Name") public String name;
    /**
     * The array keeps the order of the JSON. It is null if the key is absent.
     */
    @SerializedName("Sections") public _VendorMenuSection[] sections;
    @SerializedName("State") public String state;  //Active or waiting
    @SerializedName("Title") public String title;
}
