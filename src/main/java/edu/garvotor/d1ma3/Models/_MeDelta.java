/*
 * Collects one wrapper per personal data section into a single Gson target. Sections such as
 * _Interviews, _LeaveBalances and _LmsCourseData each bring their own ErrorMessage, so one section
 * can report a failure while the others still hold data. Any section whose key is absent stays
 * null.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Represents Me delta data
 */
public class _MeDelta {
    @SerializedName("Announcements")
    public _Announcements Announcements;

    @SerializedName("CourseSections")
    public _CourseSections CourseSections;

    @SerializedName("DragonCardAccounts")
    public _DragonCardAccounts DragonCardAccounts;

    @SerializedName("Holds")
    public _Holds Holds;

    @SerializedName("Interviews")
    public _Interviews Interviews;

    @SerializedName("LeaveBalances")
    public _LeaveBalances LeaveBalances;

    @SerializedName("LmsCourseData")
    public _LmsCourseData LmsCourseData;

    /**
     * The key "MealPlans" feeds a _DragonCardMealPlans object.
     */
    @SerializedName("MealPlans")
    public _DragonCardMealPlans MealPlans;

    /**
     * Unannotated boxed Long for the whole bundle, apart from the stamps that _Interviews and
     * _LeaveBalances carry.
     */
    public Long LastRefreshed;
}
