/*
 * Nutrition facts for one menu item, keyed in snake_case. Every value is a String, including
 * counts and percent-of-daily-value figures, so arithmetic needs parsing first. The class
 * implements Serializable with a fixed version id.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class _NutritionInfo implements Serializable {
    /**
     * Declared explicitly so the stream id does not shift, as it would if the runtime computed one
     * from the class shape.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("chol_pct_dv")
    public String chol_pct_dv;
    @SerializedName("allergens")
    public String allergens;
    @SerializedName("calories")
    public String calories;
    @SerializedName("calcium_pct_dv")
    public String calcium_pct_dv;
    @SerializedName("carbo_pct_dv")
    public String carbo_pct_dv;
    @SerializedName("sugars")
    public String sugars;
    @SerializedName("vita_pct_dv")
    public String vita_pct_dv;
    @SerializedName("protein")
    public String protein;
    @SerializedName("chol")
    public String chol;
    @SerializedName("pufa")
    public String pufa;
    @SerializedName("sodium")
    public String sodium;
    /**
     * The field satFat_pct_dv differs in case from the key "satfat_pct_dv", and satFat differs
     * from "satfat"; the annotation does the matching.
     */
    @SerializedName("satfat_pct_dv")
    public String satFat_pct_dv;
    @SerializedName("combo_rtf")
    public String combo_rtf;
    @SerializedName("dfib")
    public String dfib;
    @SerializedName("fat_pct_dv")
    public String fat_pct_dv;
    @SerializedName("transfat")
    public String transfat;
    @SerializedName("carbo")
    public String carbo;
    @SerializedName("fat")
    public String fat;
    @SerializedName("iron_pct_dv")
    public String iron_pct_dv;
    @SerializedName("calfat")
    public String calfat;
    @SerializedName("satfat")
    public String satFat;
    @SerializedName("sodium_pct_dv")
    public String sodium_pct_dv;
    @SerializedName("dfib_pct_dv")
    public String dfib_pct_dv;
}
