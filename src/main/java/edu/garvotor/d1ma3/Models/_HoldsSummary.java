/*
 * Holds a Gson-parsed reply carrying an error text and an array of hold strings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _HoldsSummary {
    @SerializedName("ErrorMessage")
    public String ErrorMessage;

    /**
     * The JSON key "Data" fills the field Holds, so the key string, not the field name, must match
     * the payload.
     */
    @SerializedName("Data")
    public String[] Holds;
}
