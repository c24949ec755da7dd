/*
 * Key, title and URL of one feed. The class implements Serializable without declaring a
 * serialVersionUID, so the JVM derives one from the class shape and any field change alters it.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Class to represent an RSS feed
 */
public class _RssFeed implements Serializable {
    @SerializedName("Key")
    public String Key;

    @SerializedName("Title")
    public String Title;

    @SerializedName("Url")
    public String Url;
}
