/*
 * Holds a titled array of _Ad items plus a nullable LastRefreshed stamp.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Ads {

    @SerializedName("title")
    public String Title;

    @SerializedName("ads")
    public _Ad[] Ads;

    public Long LastRefreshed;
}
