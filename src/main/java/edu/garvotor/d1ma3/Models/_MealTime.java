/*
 * One meal period: its name, its begin and end times as unparsed strings, and the courses served.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _MealTime {
    /**
     * The lowercase field mealCourses is filled from the key "MealCourses".
     */
    @SerializedName("MealCourses")
    public _MealCourse[] mealCourses;

    @SerializedName("Name")
    public String Name;

    @SerializedName("BeginTime")
    public String BeginTime;

    @SerializedName("EndTime")
    public String EndTime;
}
