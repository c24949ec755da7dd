/*
 * Holds an array of session records with their last refresh time and Etag string.
 */
package edu.garvotor.d1ma3.Models;

public class _WWSessions {

    public long LastRefreshed;
    public String Etag;
    public _WWSession[] Data;
}
