/*
 * Describes one ad as JSON strings, with separate image and alt text for the mobile layout.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Ad {

    @SerializedName("title")
    public String Title;

    /**
     * Boxed, so an absent key gives null, which differs from false.
     */
    @SerializedName("hideTitle")
    public Boolean HideTitle;

    @SerializedName("image")
    public String Image;

    @SerializedName("altText")
    public String AltText;

    @SerializedName("mobileImage")
    public String MobileImage;

    @SerializedName("altTextMobile")
    public String AltTextMobile;

    @SerializedName("link")
    public String Link;

    @SerializedName("description")
    public String Description;

}
