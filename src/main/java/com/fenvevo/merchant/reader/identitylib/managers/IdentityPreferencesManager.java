/*
 * Reads and writes login-related flags and values in one injected SharedPreferences instance, each
 * under its own fixed key string. Getters return fixed defaults when a key is absent: false for
 * flags, 0 for the check time and null for strings. Setters use two write paths. Most call
 * edit().apply(), which returns before the write reaches disk. setKV and the setters built on it
 * use commit(), which writes synchronously before returning. The class keeps no state besides the
 * preferences reference, so any instance over the same preferences sees the same values.
 */
package com.fenvevo.merchant.reader.identitylib.managers;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvevo.merchant.reader.jsonRpcUtilities.jsonUtil;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class IdentityPreferencesManager {

    /**
     * Keys are the strings stored in the preferences file; renaming one makes values saved under
     * the old name unreadable through these methods.
     */
    private static final String PREFERENCE_REGISTER_SERIAL_NUMBER = "register.serialnumber";
    private static final String PREFERENCE_LAST_ACCESS_TOKEN_SUCCESSFUL_CHECK_IN_TIME_MILLIS = "user.lastAccessTokenSuccessfulCheck";
    private static final String PREFERENCE_COUNTRY = "user.country";

    @Deprecated
    private static final String PREFERENCE_USER_NAME = "user.name";

    @Deprecated
    private static final String PREFERENCE_PASSWORD = "user.password";

    private static final String PREFERENCE_MIGRATED_STONE_MERCHANT_FIRST_SESSION = "migrated_stone_merchant.first_session";

    private static final String PREFERENCE_LAST_LOGGED_IN_MID = "user.lastMid";

    @Deprecated
    private static final String PREFERENCE_LEGACY_TOKEN = "user.token";

    /**
     * These keys are public, unlike the private ones above, so code outside this class can use the
     * same strings. PREVIOUSLY_LOGGED_IN_MERCHANT is a separate key from
     * PREFERENCE_LAST_LOGGED_IN_MID and holds its own value.
     */
    public static final String PREVIOUSLY_LOGGED_IN_MERCHANT = "PREVIOUSLY_LOGGED_IN_MERCHANT";
    public static final String PREFERENCE_LAST_LOGIN_WAS_OLD_LOGIN = "LAST_LOGIN_WAS_OLD_LOGIN";
    public static final String PREFERENCE_LAST_LOGIN_WAS_NEW_AUTH_LOGIN = "LAST_LOGIN_WAS_NEW_AUTH_LOGIN";

    private final SharedPreferences mPreferences;

    @Inject
    public IdentityPreferencesManager(@NonNull SharedPreferences sharedPreferences) {
        mPreferences = sharedPreferences;
    }

    public boolean getIsRegisterSerialNumberBeenTracked() {
        return mPreferences.getBoolean(PREFERENCE_REGISTER_SERIAL_NUMBER, false);
    }

    /**
     * Returns 0 until setLastAccessTokenSuccessfulCheckTimeMillis has stored a value.
     */
    public long getLastAccessTokenSuccessfulCheckTimeInMilliseconds() {
        return mPreferences.getLong(PREFERENCE_LAST_ACCESS_TOKEN_SUCCESSFUL_CHECK_IN_TIME_MILLIS, 0L);
    }

    @Nullable
    public String getCountry() {
        return mPreferences.getString(PREFERENCE_COUNTRY, null);
    }

    @Deprecated
    public String getEmailAddress() {
        return mPreferences.getString(PREFERENCE_USER_NAME, null);
    }

    @Deprecated
    public String getHashedPassword() {
        return mPreferences.getString(PREFERENCE_PASSWORD, null);
    }

    public boolean isMigratedStoneMerchantFirstSession() {
        return mPreferences.getBoolean(PREFERENCE_MIGRATED_STONE_MERCHANT_FIRST_SESSION, false);
    }

    public String getLastLoggedInMerchantCode() {
        return mPreferences.getString(PREFERENCE_LAST_LOGGED_IN_MID, null);
    }

    @Deprecated
    public String getLegacyToken() {
        return mPreferences.getString(PREFERENCE_LEGACY_TOKEN, null);
    }

    public boolean getWasLastLoginNewAuthLogin() {
        return mPreferences.getBoolean(PREFERENCE_LAST_LOGIN_WAS_NEW_AUTH_LOGIN, false);
    }

    public boolean getWasLastLoginOldLogin() {
        return mPreferences.getBoolean(PREFERENCE_LAST_LOGIN_WAS_OLD_LOGIN, false);
    }

    public void setCountry(@Nullable String country) {
        mPreferences.edit().putString(PREFERENCE_COUNTRY, country).apply();
    }

    /**
     * Stores a value into SharedPreferences against a key, that is provided
     */
    public void setKV(@NonNull String key, @Nullable String value) {
        // commit() writes synchronously and returns a success flag that is discarded here. A null
        // value makes SharedPreferences remove the key, so the matching getter then returns its
        // default.
        mPreferences.edit().putString(key, value).commit();
    }

    @Deprecated
    public void setPassword(@Nullable String password) {
        // A null or empty password stores null, which removes the key. Any other value is passed
        // through jsonUtil.sha256 first, so getHashedPassword returns the result of that call
        // rather than the password itself.
        setKV(PREFERENCE_PASSWORD, !TextUtils.isEmpty(password) ? jsonUtil.sha256(password) : null);
    }

    @Deprecated
    public void setHashedPassword(String hashedPassword) {
        // Writes to the same key as setPassword but stores the value unchanged, for a value that
        // is already hashed.
        setKV(PREFERENCE_PASSWORD, hashedPassword);
    }

    @Deprecated
    public void setUserName(@NonNull String userName) {
        setKV(PREFERENCE_USER_NAME, userName);
    }

    public void setIsMigratedStoneMerchantFirstSession(boolean isFirstSession) {
        mPreferences.edit()
                .putBoolean(PREFERENCE_MIGRATED_STONE_MERCHANT_FIRST_SESSION, isFirstSession)
                .apply();
    }

    public void setIsRegisterSerialNumberBeenTracked(boolean isBeenTracked) {
        mPreferences.edit()
                .putBoolean(PREFERENCE_REGISTER_SERIAL_NUMBER, isBeenTracked)
                .apply();
    }

    public void setLastAccessTokenSuccessfulCheckTimeMillis(long lastSuccessfulCheck) {
        mPreferences.edit().putLong(PREFERENCE_LAST_ACCESS_TOKEN_SUCCESSFUL_CHECK_IN_TIME_MILLIS, lastSuccessfulCheck).apply();
    }

    public void setPreviouslyLoggedInMerchant(String mid) {
        mPreferences.edit().putString(PREVIOUSLY_LOGGED_IN_MERCHANT, mid).apply();
    }

    public void setLastLoggedInMerchantCode(String lastLoggedInMerchantCode) {
        // Goes through setKV, so unlike setPreviouslyLoggedInMerchant this write is committed
        // synchronously.
        setKV(PREFERENCE_LAST_LOGGED_IN_MID, lastLoggedInMerchantCode);
    }

    @Deprecated
    public void setLegacyToken(String legacyToken) {
        setKV(PREFERENCE_LEGACY_TOKEN, legacyToken);
    }

    public void setWasLastLoginNewAuthLogin(boolean wasLastLoginNewAuthLogin) {
        mPreferences.edit().putBoolean(PREFERENCE_LAST_LOGIN_WAS_NEW_AUTH_LOGIN, wasLastLoginNewAuthLogin).apply();
    }

    public void setWasLastLoginOldLogin(boolean wasLastLoginOldLogin) {
        mPreferences.edit().putBoolean(PREFERENCE_LAST_LOGIN_WAS_OLD_LOGIN, wasLastLoginOldLogin).apply();
    }
}
