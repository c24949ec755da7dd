/*
 * One feed with its key, title, update-time string and items.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Feed {
    @SerializedName("LastUpdatedTime")
    public String LastUpdatedTime;
    @SerializedName("Key")
    public String Key;
    /**
     * The JSON key Items fills FeedItems. If the key is absent, the field stays null.
     */
    @SerializedName("Items")
    public _FeedItem[] FeedItems;
    @SerializedName("Title")
    public String Title;
    public Long LastRefreshed;
}
