/*
 * One dish from a menu feed, keyed in snake_case. Its descriptive values are Strings. The nested
 * nutritionInfo is a _NutritionInfo, which implements Serializable on its own, while _MenuItem
 * does not.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _MenuItem {
    @SerializedName("bal_type")
    public String bal_type;
    @SerializedName("NutritionInfo")
    public _NutritionInfo nutritionInfo;
    @SerializedName("veg_type")
    public String veg_type;
    @SerializedName("carb_type")
    public String carb_type;
    @SerializedName("item_desc")
    public String item_desc;
    @SerializedName("serv_size")
    public String serv_size;
    @SerializedName("item_name")
    public String item_name;
    @SerializedName("item_key")
    public String item_key;
}
