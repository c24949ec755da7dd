/*
 * Holds category names as a mutable list of plain strings, with no subcategories.
 */
package edu.garvotor.d1ma3.Models;

import java.util.ArrayList;

public class _EventCategoryList {
    public ArrayList<String> CategoryName;
}
