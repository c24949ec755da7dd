/*
 * Groups the sections of one preview response: three news feeds, upcoming and recent athletic
 * events, upcoming calendar events, and recent candid questions and photos. Each section has its
 * own wrapper type, and one Gson pass fills all of them.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _ContentPreview {
    @SerializedName("DrexelNowNewsFeed")
    public _FeedList DrexelNowNewsFeed;
    @SerializedName("TriangleNewsFeed")
    public _FeedList TriangleNewsFeed;
    @SerializedName("AthleticsTopStoriesNewsFeed")
    public _FeedList AthleticsTopStoriesNewsFeed;
    @SerializedName("AthleticsUpcomingGames")
    public _AthleticEvents AthleticsUpcomingGames;
    @SerializedName("AthleticsRecentScores")
    public _AthleticEvents AthleticsRecentScores;
    @SerializedName("CalendarUpcomingEvents")
    public _EventList CalendarUpcomingEvents;
    @SerializedName("CandidQuestionRecentQuestions")
    public _CandidQuestions CandidQuestionRecentQuestions;
    @SerializedName("CandidCampusRecentPhotos")
    public _CandidCampuses CandidCampusRecentPhotos;
    /**
     * Has no annotation, so under Gson's default naming it matches the key LastRefreshed by field
     * name. As a boxed Long it stays null when that key is absent.
     */
    public Long LastRefreshed;
}
