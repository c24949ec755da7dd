/*
 * A named course within a meal, with the menu items served in it.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _MealCourse {
    @SerializedName("CourseName")
    public String CourseName;

    @SerializedName("MenuItems")
    public _MenuItem[] menuItems;
}
