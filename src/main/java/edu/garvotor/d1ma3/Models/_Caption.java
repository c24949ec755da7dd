/*
 * Holds one caption with its int ratings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Caption {

    @SerializedName("SubmitAt")
    public String SubmitAt;

    /**
     * Field names differ from keys here and below, so Gson reads UserId into Author, Votes into
     * TotalVotes and Mojo into MojoRating.
     */
    @SerializedName("UserId")
    public String Author;

    @SerializedName("ObsceneLevel")
    public int ObsceneLevel;

    @SerializedName("CaptionText")
    public String CaptionText;

    @SerializedName("Votes")
    public int TotalVotes;

    @SerializedName("Mojo")
    public int MojoRating;

    @SerializedName("UserObsceneRating")
    public int UserObsceneRating;

}
