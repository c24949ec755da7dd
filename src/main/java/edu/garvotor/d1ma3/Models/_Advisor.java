/*
 * Describes one advisor, linking their appointment wrapper and phonebook entries; IsPrimary is a
 * primitive boolean, so an absent key reads as false.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _Advisor {
   @SerializedName("AdvisorType")
   public String AdvisorType;
   @SerializedName("IsPrimary")
   public boolean IsPrimary;
   @SerializedName("AppointmentsWrapper")
   public _AppointmentWrapper AppointmentsWrapper;
   @SerializedName("PhonebookEntries")
   public _PhonebookEntry[] PhonebookEntries;
}
