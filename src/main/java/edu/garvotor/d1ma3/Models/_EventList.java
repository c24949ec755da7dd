/*
 * Wraps a mutable list of events with an ErrorMessage from the same response.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class _EventList {
    @SerializedName("Data")
    public ArrayList<_Event> Data;
    @SerializedName("ErrorMessage")
    public String ErrorMessage;
}
