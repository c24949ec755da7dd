/*
 * One gradebook column as decoded, with label, type, source, value and max held as strings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Gradebook {
    /**
     * All four flags are primitive booleans, so any flag missing from the JSON reads false, never
     * null.
     */
    @SerializedName("GradeColumn")
    public boolean GradeColumn;
    @SerializedName("Label")
    public String Label;
    @SerializedName("ColumnType")
    public String ColumnType;
    @SerializedName("Value")
    public String Value;
    @SerializedName("Max")
    public String Max;
    @SerializedName("MeanReleased")
    public boolean MeanReleased;
    @SerializedName("ColumnSource")
    public String ColumnSource;
    @SerializedName("HistogramReleased")
    public boolean HistogramReleased;
    @SerializedName("ColumnReleased")
    public boolean ColumnReleased;
}
