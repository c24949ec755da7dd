/*
 * Holds an array of orientation records with their last refresh time and Etag string.
 */
package edu.garvotor.d1ma3.Models;

public class _WWOrientations {

    public long LastRefreshed;
    public String Etag;
    public _WWOrientation[] Data;
}
