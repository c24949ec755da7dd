/*
 * One feed entry. Links and MediaLinks are string arrays that may be empty, and they are null when
 * absent from the JSON.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _FeedItem {
    @SerializedName("Author")
    public String Author;

    @SerializedName("Published")
    public String Published;

    @SerializedName("Title")
    public String Title;

    @SerializedName("Summary")
    public String Summary;

    @SerializedName("Links")
    public String[] Links;

    @SerializedName("MediaLinks")
    public String[] MediaLinks;
}
