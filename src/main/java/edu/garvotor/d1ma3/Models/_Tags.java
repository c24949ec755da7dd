package edu.garvotor.d1ma3.Models;

/**
 * Class for holding details of Tags.
 * Refresh supported
 */
public class _Tags {

    /**
     * A primitive long, so it stays 0 until it is set or read from a LastRefreshed key.
     */
    public long LastRefreshed;
    public _Tag[] Data;
    public String Etag;
}
