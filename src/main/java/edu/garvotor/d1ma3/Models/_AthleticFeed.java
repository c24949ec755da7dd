/*
 * Holds one feed entry as three Strings: a key, a title and a URL.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _AthleticFeed {

    @SerializedName("Key")
    public String Key;

    @SerializedName("Title")
    public String Title;

    @SerializedName("Url")
    public String Url;

}
