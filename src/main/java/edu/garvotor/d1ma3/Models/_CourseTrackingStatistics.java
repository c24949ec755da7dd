/*
 * Carries a student's usage statistics across the listed crnTerms: session, discussion and
 * course-content counts, each in a nested class. The outer class and all three nested classes
 * implement Serializable, so the whole object can pass through Java serialization.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class _CourseTrackingStatistics implements Serializable {
    /**
     * A fixed ID keeps outer objects serialized earlier readable after compatible changes. The
     * nested classes declare no ID, so the JVM computes theirs from their structure.
     */
    private static final long serialVersionUID = 1L;
    /**
     * These two keys are lower camel case while the rest are capitalized. Each name must match the
     * JSON exactly.
     */
    @SerializedName("crnTerms")
    public String[] crnTerms;
    @SerializedName("studentUserId")
    public String studentUserId;
    @SerializedName("CourseContent")
    public _CourseContent CourseContent;
    @SerializedName("Discussion")
    public _Discussion Discussion;
    @SerializedName("Session")
    public _Session Session;

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing object, and Java
     * serialization writes that object as well.
     */
    public class _Session implements Serializable {
        @SerializedName("SessionCount")
        public int SessionCount;
        @SerializedName("FirstAccess")
        public String FirstAccess;
        @SerializedName("LastAccess")
        public String LastAccess;
    }

    public class _Discussion implements Serializable {
        @SerializedName("PostCount")
        public int PostCount;
        @SerializedName("FirstPost")
        public String FirstPost;
        @SerializedName("LastPost")
        public String LastPost;
    }

    public class _CourseContent implements Serializable {
        @SerializedName("AssignmentCount")
        public int AssignmentCount;
        @SerializedName("TestCount")
        public int TestCount;
        @SerializedName("SurveyCount")
        public int SurveyCount;
    }
}
