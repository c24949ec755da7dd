/*
 * Pairs one _Level with the list of _GpaTerm entries under it.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class _Levels {
    @SerializedName("Level")
    public _Level level;

    /**
     * Gson fills this ArrayList in JSON array order.
     */
    @SerializedName("Terms")
    public ArrayList<_GpaTerm> terms;
}
