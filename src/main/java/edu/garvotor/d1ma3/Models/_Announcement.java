/*
 * Holds one announcement with flags and a String date.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Announcement {
    @SerializedName("Subject")
    public String Subject;

    @SerializedName("Description")
    public String Description;

    /**
     * Boxed, so a missing id is null, while the primitive flags below default to false.
     */
    @SerializedName("AnnouncementID")
    public Long AnnouncementID;

    @SerializedName("IsRead")
    public boolean IsRead;

    @SerializedName("IsDismissed")
    public boolean IsDismissed;

    @SerializedName("Date")
    public String Date;
}
