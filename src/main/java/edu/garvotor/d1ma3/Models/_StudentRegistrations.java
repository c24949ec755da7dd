/*
 * Holds an array of registration records together with the time they were last refreshed.
 */
package edu.garvotor.d1ma3.Models;

public class _StudentRegistrations {
    public long LastRefreshed;

    public _StudentRegistration[] Data;
}
