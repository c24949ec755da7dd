/*
 * Holds an array of location records with their last refresh time and Etag string.
 */
package edu.garvotor.d1ma3.Models;

public class _WWLocations {

    public long LastRefreshed;
    public String Etag;
    public _WWLocation[] Data;
}
