/*
 * One saved favorite, held as title, image, tab group, class and params strings. It is
 * Serializable.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class _Favorite implements Serializable {
    @SerializedName("Title")
    public String Title;
    @SerializedName("Image")
    public String Image;
    @SerializedName("Tabgroup")
    public String Tabgroup;
    /**
     * Class is a legal field name because Java's keyword is the lower-case class.
     */
    @SerializedName("Class")
    public String Class;
    @SerializedName("Params")
    public String Params;
}
