package edu.garvotor.d1ma3.Models;

/**
 * Class which contains required information for every category
 */
public class _PlaceCategory {
    /**
     * Unannotated, so filled from key "Category" when read by Gson.
     */
    public String Category;
}
