/*
 * Gson reads one orientation into this class, mapping lowercase JSON keys to capitalized fields.
 * The keys end and start become EndDate and StartDate.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _WWOrientation {
    /**
     * Every value here is a string. None is parsed or checked, and any key missing from the JSON
     * leaves its field null.
     */
    @SerializedName("collegeDayDate") public String CollegeDayDate;
    @SerializedName("dashboardText") public String DashboardText;
    @SerializedName("description") public String Description;
    @SerializedName("end") public String EndDate;
    @SerializedName("helpEmail") public String HelpEmail;
    @SerializedName("helpPhone") public String HelpPhone;
    @SerializedName("helpText") public String HelpText;
    @SerializedName("id") public String Id;
    @SerializedName("imageUri") public String ImageUri;
    @SerializedName("name") public String Name;
    @SerializedName("photoFeedUri") public String PhotoFeedUri;  //could be null
    @SerializedName("role") public String Role;
    @SerializedName("start") public String StartDate;
    @SerializedName("status") public String Status;
    @SerializedName("surveyUri") public String SurveyUri;  //could be null
}
