/*
 * Holds one app note read from lowercase JSON keys, with version text and code, type, id, link
 * string and a published flag.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _AppNote {
    @SerializedName("date")
    public String date;

    @SerializedName("description")
    public String description;

    @SerializedName("version")
    public String version;

    /**
     * An int, so a missing key gives 0.
     */
    @SerializedName("versionCode")
    public int versionCode;

    @SerializedName("type")
    public String type;

    @SerializedName("id")
    public int id;

    @SerializedName("uri")
    public String uri;

    @SerializedName("published")
    public boolean published;
}
