/*
 * Wraps advisor entries with a primitive LastRefreshed that defaults to 0.
 */
package edu.garvotor.d1ma3.Models;

public class _Advisors {
    public _Advisor[] Data;
    public long LastRefreshed;
}
