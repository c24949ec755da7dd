/*
 * Groups activity counts, lists and account data under the JSON keys named in each annotation,
 * each part held in its own model type.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Activity {

    @SerializedName("NewAnnouncements")
    public _ActivityCount NewAnnouncements;

    @SerializedName("NewHolds")
    public _ActivityCount NewHolds;

    @SerializedName("OldAnnouncements")
    public _ActivityCount OldAnnouncements;

    @SerializedName("OldHolds")
    public _ActivityCount OldHolds;

    /**
     * Unannotated boxed Long, so it is null rather than 0 when no value reaches it.
     */
    public Long LastRefreshed;

    @SerializedName("CoopInterviews")
    public _ActivityList CoopInterviews;

    @SerializedName("CourseActivity")
    public _CourseActivityList CourseActivity;

    @SerializedName("LeaveBalances")
    public _LeaveBalances LeaveBalances;

    @SerializedName("DragonCardAccounts")
    public _DragonCardAccounts DragonCardAccounts;

}
