package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Class for holding details on the Vacation summary max out
 */
public class _VacationDaysMaxedOutSummary {
    /**
     * A primitive, so a missing Data key reads as false, the same as an explicit false.
     */
    @SerializedName("Data") public boolean VacationDaysMaxedOut;
    @SerializedName("ErrorMessage") public String ErrorMessage;

}
