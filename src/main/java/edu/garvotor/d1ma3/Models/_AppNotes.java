/*
 * Wraps app notes with a primitive LastRefreshed that defaults to 0.
 */
package edu.garvotor.d1ma3.Models;

public class _AppNotes {
    public _AppNote[] Data;
    public long LastRefreshed;
}
