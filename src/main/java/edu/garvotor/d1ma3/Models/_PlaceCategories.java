package edu.garvotor.d1ma3.Models;

import java.util.ArrayList;

/**
 * Class containing place categories
 */
public class _PlaceCategories {
    /**
     * Unannotated, so filled from key "Categories"; null when absent.
     */
    public ArrayList<String> Categories;
}
