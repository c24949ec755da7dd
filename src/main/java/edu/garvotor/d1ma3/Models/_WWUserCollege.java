package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Class for holding the user's college details for Welcome Week
 * Refresh supported
 */
public class _WWUserCollege {
    @SerializedName("collegeCode") public String CollegeCode;
    /**
     * Not annotated, so only a key spelled LastRefreshed fills it. Otherwise it stays 0.
     */
    public long LastRefreshed;
    @SerializedName("moveInHTMLString") public String MoveInHTMLString;
}
