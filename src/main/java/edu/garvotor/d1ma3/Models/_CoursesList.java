/*
 * Holds several term groups of courses. It has no annotations, so its keys match the field names.
 */
package edu.garvotor.d1ma3.Models;

public class _CoursesList {
    public _Courses[] Courses;
    public Long LastRefreshed;
}
