/*
 * Gson target for one user's permission flags, trust level and id.
 */
package edu.garvotor.d1ma3.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Class to represent user privilege information
 */
public class _Privileges {
    @SerializedName("AllowUncensoring")
    public boolean allowUncensoring;

    @SerializedName("BlockCaptioning")
    public boolean blockCaptioning;

    /**
     * The key "BlockUploading" lands in the field blockLoading, so trace this flag by its key, not
     * its field name.
     */
    @SerializedName("BlockUploading")
    public boolean blockLoading;

    @SerializedName("BlockVoting")
    public boolean blockVoting;

    @SerializedName("IsApprover")
    public boolean isApprover;

    /**
     * Primitive long; 0 when absent.
     */
    @SerializedName("TrustLevel")
    public long trustLevel;

    @SerializedName("UserId")
    public String userId;
}
