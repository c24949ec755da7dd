/*
 * Grade levels array. The Levels key fills lower-case levels, and LastRefreshed can be null.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Grades {
    @SerializedName("Levels")
    public _Levels[] levels;

    public Long LastRefreshed;
}
