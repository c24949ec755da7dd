package edu.garvotor.d1ma3.Models;

/**
 * Class for holding a one or more vendor
 * Refresh supported
 */
public class _Vendors {

    /**
     * Not annotated, so Gson reads LastRefreshed and Vendors by their exact field names.
     */
    public long LastRefreshed;
    public _Vendor[] Vendors;

}
