/*
 * Holds only a session id, read from the lowercase JSON key id.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _WWFullSession {
    @SerializedName("id") public String Id;
}
