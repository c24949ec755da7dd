/*
 * Pairs a list of _Event items with a boxed LastRefreshed, null until set.
 */
package edu.garvotor.d1ma3.Models;

import java.util.ArrayList;

public class _CalendarEventList {
    public Long LastRefreshed;
    public ArrayList<_Event> Events;
}
