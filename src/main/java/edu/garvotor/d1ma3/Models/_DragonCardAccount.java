/*
 * One card plan account: type, ID, description, patron type and balance.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _DragonCardAccount {
    @SerializedName("PlanType")
    public String PlanType;
    /**
     * Primitive double, so an absent balance reads 0.0. Fractional amounts are subject to binary
     * rounding.
     */
    @SerializedName("Balance")
    public double Balance;
    @SerializedName("PlanId")
    public String PlanId;
    @SerializedName("PlanDescription")
    public String PlanDescription;
    @SerializedName("PatronType")
    public String PatronType;
}
