/*
 * Wraps _Bldg entries with a primitive LastRefreshed defaulting to 0.
 */
package edu.garvotor.d1ma3.Models;

public class _Bldgs {

    public _Bldg[] Data;

    public long LastRefreshed;


}
