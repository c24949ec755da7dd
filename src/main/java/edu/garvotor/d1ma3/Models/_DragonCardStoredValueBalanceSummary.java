/*
 * Wraps a single balance figure with an ErrorMessage.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

public class _DragonCardStoredValueBalanceSummary {
    /**
     * The JSON key Data fills this differently named double. When the key is absent, it reads 0.0.
     */
    @SerializedName("Data")
    public double DragonCardStoredValueBalance;
    @SerializedName("ErrorMessage")
    public String ErrorMessage;
}
