/*
 * Holds one athletic event with its date, time, teams, location and result, all as JSON strings
 * except the home-game flag.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _AthleticEvent {

    @SerializedName("eventDate")
    public String eventDate;

    @SerializedName("eventTime")
    public String eventTime;

    @SerializedName("eventSport")
    public String eventSport;

    @SerializedName("awayTeam")
    public String awayTeam;

    @SerializedName("homeTeam")
    public String homeTeam;

    @SerializedName("eventLocation")
    public String eventLocation;

    /**
     * Scores are Strings, so numeric comparison needs parsing first.
     */
    @SerializedName("homeScore")
    public String homeScore;

    @SerializedName("awayScore")
    public String awayScore;

    @SerializedName("outcomeForDrexel")
    public String outcomeForDrexel;

    /**
     * Primitive, so a missing key reads as false.
     */
    @SerializedName("bHomeGame")
    public boolean bHomeGame;

    @SerializedName("rankScore")
    public String rankScore;

}
