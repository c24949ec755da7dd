/*
 * Gson reads a response envelope into this class: Data becomes the Sections array, and
 * ErrorMessage carries any failure text.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Course announcement summary
 */
public class _SectionsWithAnnouncementsSummary {


    @SerializedName("Data")
    public String[] Sections;

    @SerializedName("ErrorMessage")
    public String ErrorMessage;

}
