/*
 * Tracks, per CrnTerm string, lists of Double values for viewed events, announcements and grades.
 */
package edu.garvotor.d1ma3.Models;

import java.util.ArrayList;

public class _ActiveCourse {
    public ArrayList<Double> ViewedEvents;
    public ArrayList<Double> ViewedAnnouncements;
    public ArrayList<Double> ViewedGrades;
    public String CrnTerm;
}
