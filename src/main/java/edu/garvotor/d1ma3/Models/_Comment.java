/*
 * Holds one comment with its ids, text, author id, time string, vote and rating figures, and
 * appropriateness flags.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Comment {

    @SerializedName("CommentId")
    public long CommentId;

    @SerializedName("CommentText")
    public String CommentText;

    @SerializedName("MojoId")
    public long MojoId;

    @SerializedName("UserId")
    public String UserId;

    @SerializedName("Mojo")
    public long Mojo;

    @SerializedName("QuestionId")
    public long QuestionId;

    @SerializedName("SubmitAt")
    public String SubmitAt;

    @SerializedName("UserMojoRating")
    public long UserMojoRating;

    @SerializedName("Votes")
    public long Votes;

    /**
     * ObsceneLevel is an int while UserObsceneRating and the other counts are long, so a value
     * above 2147483647 fails to parse here but not in the long fields.
     */
    @SerializedName("ObsceneLevel")
    public int ObsceneLevel;

    @SerializedName("UserObsceneRating")
    public long UserObsceneRating;

    @SerializedName("Appropriated")
    public boolean Appropriated;

    @SerializedName("UserAppropriated")
    public boolean UserAppropriated;

}
