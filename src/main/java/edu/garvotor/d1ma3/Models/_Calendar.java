/*
 * Holds one calendar item as four strings read from lowercase keys: start and end dates, summary
 * and detail.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Calendar {

    @SerializedName("startdate")
    public String startdate;

    @SerializedName("enddate")
    public String enddate;

    @SerializedName("summary")
    public String summary;

    @SerializedName("detail")
    public String detail;

}
