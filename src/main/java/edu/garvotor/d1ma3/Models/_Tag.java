/*
 * Gson reads one tag into this class, mapping the lowercase JSON keys to capitalized String
 * fields.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Tag {
    @SerializedName("code") public String Code;
    @SerializedName("id") public String Id;
    @SerializedName("name") public String Name;
    @SerializedName("orientationId") public String OrientationId;
}
