/*
 * One calendar event with title, image, categories, description and key. Start and End stay
 * strings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Event {
    @SerializedName("Title")
    public String Title;

    @SerializedName("ImageUrl")
    public String ImageUrl;

    /**
     * Stays null when the key is absent, so check it before iterating categories.
     */
    @SerializedName("Categories")
    public _EventCategory[] Categories;

    @SerializedName("Start")
    public String Start;

    @SerializedName("End")
    public String End;

    @SerializedName("Description")
    public String Description;

    @SerializedName("EventKey")
    public String EventKey;

}
