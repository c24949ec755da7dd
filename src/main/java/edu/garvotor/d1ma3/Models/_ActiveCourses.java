/*
 * Wraps a list of _ActiveCourse entries; the list is null until assigned or parsed.
 */
package edu.garvotor.d1ma3.Models;

import java.util.ArrayList;

public class _ActiveCourses {
    public ArrayList<_ActiveCourse> ActiveCourses;
}
