/*
 * Gson target for a schedule reply: preformatted schedule lines, an out-of-office flag and its
 * message.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Hours {
    @SerializedName("FormattedScheduleStrings")
    public String[] FormattedScheduleStrings;

    /**
     * Kept as a String, so callers compare text rather than test a boolean; it is null when the
     * key is absent.
     */
    @SerializedName("IsOutOfOffice")
    public String IsOutOfOffice;

    @SerializedName("OutOfOfficeMessage")
    public String OutOfOfficeMessage;
}
