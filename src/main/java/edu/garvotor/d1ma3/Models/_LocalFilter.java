/*
 * Two plain strings, a filter value and a location type, with no key annotations, so Gson matches
 * them by field name.
 */
package edu.garvotor.d1ma3.Models;

public class _LocalFilter {
    public String filters;
    public String locationType;
}
