package edu.garvotor.d1ma3.Models;

/**
 * Class to represent _Place information
 */
public class _Places {
    public _Place[] Data;

    /**
     * Primitive long: 0 when LastRefreshed is absent.
     */
    public long LastRefreshed;
}
