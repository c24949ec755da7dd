/*
 * Gson reads one registration into this class. It ties a student id to a session id and adds
 * status, rating, waitlist position, and start and end values.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _WWRegistration {

    // "end": 3.1536e16,
    @SerializedName("end") public String End;

    @SerializedName("id") public String Id;
    @SerializedName("sessionId") public String SessionId;  //A session Id for the registration
    @SerializedName("rating") public String rating;

    // "start": 1.486296e12,
    @SerializedName("start") public String Start;

    @SerializedName("status") public String Status;
    @SerializedName("studentId") public String StudentId;
    /**
     * Rating and waitlist position are strings, like start and end. Gson stores any numeric JSON
     * value for these fields as text.
     */
    @SerializedName("waitlistPosition") public String WaitlistPosition;
}
