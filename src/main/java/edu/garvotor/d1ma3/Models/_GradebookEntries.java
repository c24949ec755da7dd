/*
 * Wraps gradebook entries in a mutable ArrayList alongside an ErrorMessage from the same response.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class _GradebookEntries {
    @SerializedName("ErrorMessage")
    public String ErrorMessage;
    @SerializedName("Data")
    public ArrayList<_GradebookEntry> Data;
}
