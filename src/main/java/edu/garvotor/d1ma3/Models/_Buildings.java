/*
 * Wraps _Building entries with a primitive LastRefreshed defaulting to 0.
 */
package edu.garvotor.d1ma3.Models;

public class _Buildings {

    public _Building[] Data;

    public long LastRefreshed;


}
