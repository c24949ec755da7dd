package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * represents Vendor Menu item
 */
public class _VendorMenuItem {
    /**
     * Either allergen array may be null when its key is absent.
     */
    @SerializedName("AllergensInDish") public String[] allergensInDish;
    @SerializedName("AllergensNotInDish") public String[] allergensNotInDish;
    @SerializedName("Description") public String desc;
    @SerializedName("Id") public String id;
    @SerializedName("Name") public String name;
    /**
     * The key is lowercase orderNumber here, while _VendorMenuPrice uses OrderNumber, and matching
     * is case-sensitive. Boxed, so an absent value means null.
     */
    @SerializedName("orderNumber") public Integer orderNum;
    @SerializedName("Prices") public _VendorMenuPrice[] prices;

    @SerializedName("Restrictions")
    public String[] restrictions; //Strings: "Local food", "Vegetarian", "Vegan", "Halal", "Kosher"
    //" Not prepared in nut free environment"

    @SerializedName("Spicy")  public String spicy;  // Full spice - Regular spice - Low spice - No spice available
    @SerializedName("Title") public String title;
    @SerializedName("Type") public String type;  // LoadBalance - Plate
}
