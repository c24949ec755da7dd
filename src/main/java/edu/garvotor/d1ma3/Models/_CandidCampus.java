/*
 * Holds one photo with its caption list, credit, publish string and pixel sizes for normal and
 * zoomed views.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CandidCampus {

    @SerializedName("PhotoId")
    public String PhotoId;

    @SerializedName("Published")
    public String Published;

    @SerializedName("PhotoUri")
    public String PhotoUri;

    @SerializedName("PhotoCredit")
    public String PhotoCredit;

    @SerializedName("PhotoCaption")
    public String PhotoCaption;

    @SerializedName("Captions")
    public _Caption[] Captions;

    @SerializedName("ActivePhoto")
    public boolean ActivePhoto;

    /**
     * Sizes are ints, so a missing key gives 0 rather than null, and code dividing by them must
     * check for that.
     */
    @SerializedName("ImageHeight")
    public int ImageHeight;

    @SerializedName("ImageWidth")
    public int ImageWidth;

    @SerializedName("ImageZoomHeight")
    public int ImageZoomHeight;

    @SerializedName("ImageZoomWidth")
    public int ImageZoomWidth;

}
