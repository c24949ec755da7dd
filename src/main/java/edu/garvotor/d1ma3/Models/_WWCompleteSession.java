/*
 * A flat record of one session, including its registration counts, its location and its links.
 * None of the fields has a SerializedName, and every date and time is kept as a string.
 */
package edu.garvotor.d1ma3.Models;

public class _WWCompleteSession {
    public String SessionId;
    public String OrientationId;
    public String Title;
    public String Date;
    public String Description;
    public String Sponsor;
    public String Tracks;
    public Boolean IsDropBy;
    public Boolean IsMandatory;
    /**
     * The int counts default to 0, while the Boolean flags default to null when unset.
     */
    public int RegistrationCap;
    public int RegistrationCount;
    public String RegistrationEndDate;
    public Boolean IsVirtual;
    public String VideoLink;
    public String Status;
    public String RegistrationId;
    public String StartIsoTs;
    public String EndIsoTs;
    public String ImageUri;
    public double Longitude;
    public double Latitude;
    public String LocationName;
    public String LocationDescription;
    public String Address;
    public String Time;
}
