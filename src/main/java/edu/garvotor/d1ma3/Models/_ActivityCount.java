/*
 * Pairs an int count with an ErrorMessage; a missing Data key leaves 0.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _ActivityCount {

    @SerializedName("Data")
    public int Data;

    @SerializedName("ErrorMessage")
    public String ErrorMessage;

}
