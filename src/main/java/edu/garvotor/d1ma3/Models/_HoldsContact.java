/*
 * Contact details held as four plain strings: name, email, phone and web.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _HoldsContact {
    @SerializedName("Name")
    public String Name;
    @SerializedName("Email")
    public String Email;
    @SerializedName("Phone")
    public String Phone;
    @SerializedName("Web")
    public String Web;
}
