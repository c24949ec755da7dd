package edu.garvotor.d1ma3.Models;

/**
 * Class to represent _Merchant information
 */
public class _Merchants {
    public _Merchant[] Data;

    /**
     * Unannotated primitive: read from key "LastRefreshed", 0 when absent.
     */
    public long LastRefreshed;
}
