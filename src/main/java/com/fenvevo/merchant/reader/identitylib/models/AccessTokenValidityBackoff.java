/*
 * Holds one backoff interval, bound to the JSON name backoffInterval and exposed read-only.
 */
package com.fenvevo.merchant.reader.identitylib.models;

import com.google.gson.annotations.SerializedName;

public class AccessTokenValidityBackoff {

    @SerializedName("backoffInterval")
    private long mBackoffInterval;

    public long getBackoffInterval() {
        return mBackoffInterval;
    }
}
