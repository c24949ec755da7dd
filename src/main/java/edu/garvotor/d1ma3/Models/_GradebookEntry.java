/*
 * One grade entry for a course. Label, value and max stay strings, alongside a scale type and a
 * visibility flag.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _GradebookEntry {
    /**
     * Read as a double, like the other entry IDs.
     */
    @SerializedName("GradebookEntryID")
    public double GradebookEntryID;
    @SerializedName("CrnTerm")
    public String CrnTerm;
    @SerializedName("Label")
    public String Label;
    @SerializedName("Value")
    public String Value;
    @SerializedName("Max")
    public String Max;
    @SerializedName("ScaleType")
    public String ScaleType;
    /**
     * Primitive, so a missing key reads false.
     */
    @SerializedName("VisibleToStudent")
    public boolean VisibleToStudent;
    @SerializedName("LastModified")
    public String LastModified;
}
