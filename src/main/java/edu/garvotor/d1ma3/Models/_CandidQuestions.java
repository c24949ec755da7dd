/*
 * Wraps question entries with an ErrorMessage and a primitive LastRefreshed defaulting to 0.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CandidQuestions {

    @SerializedName("Data")
    public _CandidQuestion[] Data;

    @SerializedName("ErrorMessage")
    public String ErrorMessage;

    public long LastRefreshed;

}
