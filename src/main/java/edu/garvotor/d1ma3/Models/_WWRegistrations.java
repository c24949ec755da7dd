/*
 * Holds an array of registration records with their last refresh time and Etag string.
 */
package edu.garvotor.d1ma3.Models;

public class _WWRegistrations {

    public long LastRefreshed;
    public _WWRegistration[] Data;
    public String Etag;
}
