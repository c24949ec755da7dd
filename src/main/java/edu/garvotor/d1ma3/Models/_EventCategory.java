/*
 * A category and subcategory pair for an event. It is Serializable with no declared version ID, so
 * the JVM derives one.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class _EventCategory implements Serializable {
    @SerializedName("CategoryName")
    public String CategoryName;
    @SerializedName("SubCategoryName")
    public String SubCategoryName;
}
