/*
 * Pairs a primary flag with the phonebook records of one instructor.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Instructor {
    @SerializedName("IsPrimary")
    public boolean IsPrimary;

    /**
     * Null, not empty, when the key is missing from the JSON.
     */
    @SerializedName("PhonebookEntries")
    public _PhonebookEntry[] PhonebookEntries;
}
