/*
 * Gson reads a directory search response into this class. The top level holds the match counts,
 * the query, the search time and the type, plus a list of Entry objects. Each Entry carries a list
 * of PhonebookEntry records, one Preference object and one Website object. Times and identifiers
 * stay as raw strings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The class containing details on the search results
 */
public class _SearchResults {
    /**
     * Each Entry groups phonebook records with their preference and website data. If the JSON has
     * no Entries key, Gson leaves this list null.
     */
    @SerializedName("Entries")
    public ArrayList<_SearchResults.Entry> entries;

    @SerializedName("MatchesFound")
    public int matchesFound;

    @SerializedName("MatchesShown")
    public int matchesShown;

    @SerializedName("QueryString")
    public String queryString;

    @SerializedName("SearchTime")
    public String searchTime;

    @SerializedName("Type")
    public String type;

    /**
     * One person's directory record, with field names that keep the JSON keys as written. A
     * missing key leaves its String null, bStudent false and dPoints 0.0.
     */
    public class PhonebookEntry {
        @SerializedName("bStudent")
        public boolean bStudent;

        @SerializedName("dPoints")
        public double dPoints;

        @SerializedName("uiRecordId")
        public String uiRecordId;

        @SerializedName("vcAcademicProgram")
        public String vcAcademicProgram;

        @SerializedName("vcCampusAddressCity")
        public String vcCampusAddressCity;

        @SerializedName("vcCampusAddressCountry")
        public String vcCampusAddressCountry;

        @SerializedName("vcCampusAddressLine1")
        public String vcCampusAddressLine1;

        @SerializedName("vcCampusAddressLine2")
        public String vcCampusAddressLine2;

        @SerializedName("vcCampusAddressLine3")
        public String vcCampusAddressLine3;

        @SerializedName("vcCampusAddressPhone1")
        public String vcCampusAddressPhone1;

        @SerializedName("vcCampusAddressPhone2")
        public String vcCampusAddressPhone2;

        @SerializedName("vcCampusAddressPhoneFax")
        public String vcCampusAddressPhoneFax;

        @SerializedName("vcCampusAddressState")
        public String vcCampusAddressState;

        @SerializedName("vcCampusAddressZip")
        public String vcCampusAddressZip;

        @SerializedName("vcCollegeDepartment")
        public String vcCollegeDepartment;

        @SerializedName("vcDirectoryCode")
        public String vcDirectoryCode;

        @SerializedName("vcEmailAddress")
        public String vcEmailAddress;

        @SerializedName("vcMajorJob")
        public String vcMajorJob;

        @SerializedName("vcNameFirst")
        public String vcNameFirst;

        @SerializedName("vcNameHonorific")
        public String vcNameHonorific;

        @SerializedName("vcNameLast")
        public String vcNameLast;

        @SerializedName("vcNameMiddle")
        public String vcNameMiddle;

        @SerializedName("vcNameSuffix")
        public String vcNameSuffix;

        @SerializedName("vcUniversity")
        public String vcUniversity;

        @SerializedName("vcUniversityId")
        public String vcUniversityId;

        @SerializedName("vcUserId")
        public String vcUserId;
    } // End PhonebookEntry


    /**
     * Unlike PhonebookEntry, these fields have no SerializedName and are package-private. Gson
     * matches them only to JSON keys spelled exactly like the field names, and code outside this
     * package cannot read them.
     */
    public class Website {
        String vcUserID;
        String vcWebsite;

    } // end of Website


    /**
     * Fields are mapped by their exact names, as in Website. Each int field defaults to 0 when its
     * key is absent.
     */
    public class Preference {
        boolean bStudent;
        int iFormatNameFirst;
        int iFormatNameHonorific;
        int iFormatNameLast;
        int iFormatNameMiddle;
        int iFormatNameSuffix;
        int iScopeAcadProg;
        int iScopeCampusAddress;
        int iScopeCampusEmail;
        int iScopeCampusPhoneFax;
        int iScopeCampusPhonePrivate;
        int iScopeCampusPhonePublic;
        int iScopeCampusWebsite;
        int iScopeDeptColl;
        int iScopeIdPhoto;
        int iScopeJobMajor;
        int iScopeName;
        String vcUserId;
    } // End Preference


    public class Entry {

        /**
         * The JSON key is singular, but it holds an array, which is read into this list.
         */
        @SerializedName("PhonebookEntry")
        public ArrayList<_SearchResults.PhonebookEntry> phonebookEntries;

        /**
         * These have no annotation, so they match the JSON keys preferences and websites. Note
         * that websites is a single object, not a list.
         */
        _SearchResults.Preference preferences;
        _SearchResults.Website websites;

    } // End Entry
}
