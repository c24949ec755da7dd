/*
 * One course announcement, read by Gson with every value kept as a string. Because it is
 * Serializable, instances can pass through Java serialization. The fixed serialVersionUID keeps
 * serialized copies readable as long as the fields stay the same.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * class holding details on a student course announcement
 */
public class _StudentCourseAnnouncement implements Serializable {
    /**
     * class identifiers
     */
    private static final long serialVersionUID = 1L;

    /**
     * No date parsing is done here, so Published stays as text.
     */
    @SerializedName("CrnTermString") public String CrnTermString;
    @SerializedName("Message") public String Message;
    @SerializedName("MessageFormatType") public String MessageFormatType;
    @SerializedName("Published") public String Published;
    @SerializedName("Title") public String Title;
}
