package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Class for holding details of academic terms (spring, summer, etc)
 */
public class _Term {

    @SerializedName("Description") public String Description;
    /**
     * TermCode is a String, so any comparison of codes is textual.
     */
    @SerializedName("TermCode") public String TermCode;

} // end of Term
