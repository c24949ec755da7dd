/*
 * Keeps the term code and the CRN as two separate strings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CrnTerm {
    @SerializedName("TermCode")
    public String TermCode;
    @SerializedName("Crn")
    public String Crn;
}
