/*
 * Envelope holding an error text and a list of _CourseData under the key "Data"; unlike
 * _Interviews, it has no hash layer and no LastRefreshed.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class _LmsCourseData {
    @SerializedName("ErrorMessage")
    public String ErrorMessage;

    @SerializedName("Data")
    public ArrayList<_CourseData> Data;
}
