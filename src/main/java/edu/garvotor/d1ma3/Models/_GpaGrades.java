/*
 * One graded course within a term, with every value kept as a string. The capitalized keys map
 * onto lower camel fields.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _GpaGrades {

    @SerializedName("Course")
    public String course;
    @SerializedName("Subject")
    public String subject;
    @SerializedName("CourseTitle")
    public String courseTitle;
    @SerializedName("LetterGrade")
    public String letterGrade;
    /**
     * The upper-case key SEQ fills seq.
     */
    @SerializedName("SEQ")
    public String seq;
}
