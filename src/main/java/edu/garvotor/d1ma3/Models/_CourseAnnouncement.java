/*
 * One course announcement as decoded. Its publish and modification times stay unparsed strings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _CourseAnnouncement {
    /**
     * Read as a double, so some integer IDs above 2^53 are not exact: 9007199254740993 becomes
     * 9007199254740992.
     */
    @SerializedName("AnnouncementID")
    public double AnnouncementID;
    @SerializedName("CrnTerm")
    public String CrnTerm;
    @SerializedName("Title")
    public String Title;
    @SerializedName("Message")
    public String Message;
    @SerializedName("MessageFormatType")
    public String MessageFormatType;
    @SerializedName("Published")
    public String Published;
    @SerializedName("LastModified")
    public String LastModified;
}
