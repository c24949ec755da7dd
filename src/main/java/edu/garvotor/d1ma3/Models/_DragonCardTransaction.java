/*
 * One card transaction: amount, resulting balance, plan and location. Both dates stay unparsed
 * strings.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _DragonCardTransaction {
    /**
     * This field and TransactionAmount are primitive doubles, so each reads 0.0 when missing.
     */
    @SerializedName("Balance")
    public double Balance;
    @SerializedName("PlanDescription")
    public String PlanDescription;
    @SerializedName("LocationDescription")
    public String LocationDescription;
    @SerializedName("PostDate")
    public String PostDate;
    @SerializedName("TransactionAmount")
    public double TransactionAmount;
    @SerializedName("TransactionDate")
    public String TransactionDate;

}
