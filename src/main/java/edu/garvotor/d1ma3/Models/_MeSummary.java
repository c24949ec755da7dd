package edu.garvotor.d1ma3.Models;

/**
 * Represents Me data summary
 */
public class _MeSummary {
}
