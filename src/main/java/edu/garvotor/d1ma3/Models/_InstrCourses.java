/*
 * Bundles an array of _InstrCourse rows with a LastRefreshed stamp, with no JSON key annotations.
 */
package edu.garvotor.d1ma3.Models;

public class _InstrCourses {
    /**
     * Primitive long, so it reads 0 when never set rather than null.
     */
    public long LastRefreshed;

    public _InstrCourse[] Courses;
}
