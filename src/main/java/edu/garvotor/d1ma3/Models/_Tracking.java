/*
 * A Serializable Gson target for one user's activity in a course. Submissions, views, posts, reads
 * and sessions are int counters, total time is a double, and the first and last access times stay
 * raw strings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * User Tracking
 */
public class _Tracking implements Serializable {

    @SerializedName("AssessmentSubmitted") public int AssessmentSubmitted;
    @SerializedName("AssignmentSubmitted") public int AssignmentSubmitted;
    @SerializedName("ContentPageViewed") public int ContentPageViewed;
    @SerializedName("FirstAccessed") public String FirstAccessed;
    @SerializedName("LastAccessed") public String LastAccessed;
    @SerializedName("MediaLibraryEntryCreated") public int MediaLibraryEntryCreated;
    @SerializedName("MessagePosted") public int MessagePosted;
    @SerializedName("MessageRead") public int MessageRead;
    @SerializedName("SessionCount") public int SessionCount;
    @SerializedName("SyllabusViewed") public int SyllabusViewed;
    /**
     * This is a double, so fractional minutes are kept. Like the counters, it falls back to zero
     * when its key is missing.
     */
    @SerializedName("TotalTimeMinutes") public double TotalTimeMinutes;
    @SerializedName("ViewAnnouncement") public int ViewAnnouncement;

    /**
     * Fixed so that serialized copies stay readable while the set of fields is unchanged.
     */
    private static final long serialVersionUID = 1L;

}
