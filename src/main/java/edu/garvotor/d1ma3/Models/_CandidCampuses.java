/*
 * Wraps photo entries with an ErrorMessage and a boxed LastRefreshed, null until set.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CandidCampuses {

    @SerializedName("Data")
    public _CandidCampus[] Data;

    @SerializedName("ErrorMessage")
    public String ErrorMessage;

    public Long LastRefreshed;

}
