/*
 * Holds one answer option with vote and ranking figures.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Answer {

    @SerializedName("QuestionAnswerId")
    public long QuestionAnswerId;

    @SerializedName("AnswerText")
    public String AnswerText;

    @SerializedName("AnswerChosenCount")
    public long AnswerChosenCount;

    /**
     * TotalVotes, Rating and AvgRank are double and take 2.5 as is, while the long fields here
     * make Gson reject it.
     */
    @SerializedName("TotalVotes")
    public double TotalVotes;

    @SerializedName("Order")
    public long Order;

    @SerializedName("Rating")
    public double Rating;

    @SerializedName("AvgRank")
    public double AvgRank;

}
