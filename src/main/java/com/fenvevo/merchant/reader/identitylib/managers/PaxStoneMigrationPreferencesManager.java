/*
 * Stores and reads one serial string in SharedPreferences under a key scoped to the current
 * merchant code taken from IdentityModel, so each merchant code has its own entry.
 */
package com.fenvevo.merchant.reader.identitylib.managers;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

import javax.inject.Inject;

public class PaxStoneMigrationPreferencesManager {
    private static final String PREFERENCE_PAX_STONE_SERIAL = "pax_stone.serial";

    private final SharedPreferences mPreferences;
    private final IdentityModel mIdentityModel;

    @Inject
    public PaxStoneMigrationPreferencesManager(@NonNull SharedPreferences sharedPreferences,
                                               @NonNull IdentityModel identityModel) {
        mPreferences = sharedPreferences;
        mIdentityModel = identityModel;
    }

    private String convertToPerMerchantKey(String key) {
        if (mIdentityModel == null) {
            return key;
        }

        // Example: merchant code M123 gives pax_stone.serial#M123. A null merchant code formats as
        // pax_stone.serial#null, so all models without a code share that one key.
        return String.format("%s#%s", key, mIdentityModel.getMerchantCode());
    }

    @Nullable
    public String getMigratedPaxStoneSerial() {
        return mPreferences.getString(convertToPerMerchantKey(PREFERENCE_PAX_STONE_SERIAL), null);
    }

    public void setMigratedPaxStoneSerial(@NonNull String paxStoneSerial) {
        // The merchant code is read at call time, so after the merchant changes, writes go to the
        // new merchant's key.
        mPreferences.edit().putString(convertToPerMerchantKey(PREFERENCE_PAX_STONE_SERIAL), paxStoneSerial).apply();
    }
}
