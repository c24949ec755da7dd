/*
 * Pairs a String array with an ErrorMessage; a missing Data key leaves null.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _ActivityList {

    @SerializedName("Data")
    public String[] Data;

    @SerializedName("ErrorMessage")
    public String ErrorMessage;

}
