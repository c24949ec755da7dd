/*
 * Holds one question with its answers, comments and whether the user has answered or commented,
 * plus credit, type and time strings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CandidQuestion {

    @SerializedName("SubmitAt")
    public String SubmitAt;

    @SerializedName("QuestionId")
    public long QuestionId;

    @SerializedName("QuestionText")
    public String QuestionText;

    @SerializedName("Published")
    public String Published;

    @SerializedName("QuestionType")
    public String QuestionType;

    @SerializedName("QuestionCredit")
    public String QuestionCredit;

    @SerializedName("Answers")
    public _Answer[] Answers;

    @SerializedName("Comments")
    public _Comment[] Comments;

    /**
     * Primitive flags, so a missing key reads as false, the same as an explicit false.
     */
    @SerializedName("UserAnswered")
    public boolean UserAnswered;

    @SerializedName("UserCommented")
    public boolean UserCommented;

}
