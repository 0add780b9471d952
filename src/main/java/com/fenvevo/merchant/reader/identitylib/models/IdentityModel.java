/*
 * Keeps the signed-in merchant's identity in memory: the business profile parsed from server JSON,
 * login flags and a legacy access token. Token lookups depend on IdentityAuthLoginToggle. When it
 * is enabled, the token comes from AuthManager's cache; otherwise it comes from the mAccessToken
 * field, which processLoginEvent fills and also persists through IdentityPreferencesManager.
 * processEvent and processLoginEvent parse JSON into a second IdentityModel and copy its business
 * over. The getters walk the Business, Country, Currency and MerchantCategory chain, returning
 * null wherever a link is missing.
 */
package com.fenvevo.merchant.reader.identitylib.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.fenvevo.identity.auth.manager.AuthManager;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.network.rpcEvents.rpcEventLogin;
import com.fenvevo.merchant.reader.identitylib.util.Utils;
import com.fenvevo.merchant.reader.network.parser.JsonHelperFactory;
import com.fenvevo.merchant.reader.network.parser.JsonParsingException;

import java.util.Locale;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

@Singleton
public class IdentityModel {

    @SerializedName("accesstoken")
    @Deprecated
    public String mAccessToken;

    public Business mBusiness;

    public boolean mIsLoggedInWithAuth = false;

    public boolean mHasJWTToken = false;

    private final IdentityAuthLoginToggle mIdentityAuthLoginToggle;

    public final Utils.DeviceUuidFactory mDeviceUUID;

    private final AuthManager mAuthManager;
    private final IdentityPreferencesManager mIdentityPreferencesManager;

    @Inject
    public IdentityModel(@NonNull IdentityAuthLoginToggle identityAuthLoginToggle,
                         @NonNull AuthManager authManager,
                         @NonNull IdentityPreferencesManager identityPreferencesManager,
                         @NonNull Utils.DeviceUuidFactory deviceUuidFactory) {
        mIdentityAuthLoginToggle = identityAuthLoginToggle;
        this.mAuthManager = authManager;
        mIdentityPreferencesManager = identityPreferencesManager;
        mDeviceUUID = deviceUuidFactory;
    }

    /**
     * Turns null into an empty string, so getLocalisedBusinessCountryName never returns null once
     * an ISO code exists.
     */
    private static String validate(String str) {
        return (str == null) ? "" : str;
    }

    /**
     * Copies only the business; the parsed instance's token and flags are ignored here.
     */
    private void updateUserData(IdentityModel identityModel) {
        this.mBusiness = identityModel.getBusiness();
    }

    @Deprecated
    public void clearAccessToken() {
        setAccessToken(null);
    }

    @Nullable
    @Deprecated
    public String getAccessToken() {
        // The null check lets an instance without a toggle fall through to the mAccessToken field.
        if (mIdentityAuthLoginToggle != null && mIdentityAuthLoginToggle.isEnabled()) {
            return mAuthManager.getCachedToken();
        }
        return mAccessToken;
    }

    public Business getBusiness() {
        return mBusiness;
    }

    @Nullable
    public String getBusinessCategoryCode() {
        return getBusiness() != null && getBusiness().getMerchantCategory() != null
                ? getBusiness().getMerchantCategory().getCode()
                : null;
    }

    @Nullable
    public String getBusinessCountryCode() {
        return getBusiness() != null
                && getBusiness().getCountry() != null
                && getBusiness().getCountry().getIsoCode() != null
                ? getBusiness().getCountry().getIsoCode()
                : null;
    }

    public String getBusinessName() {
        return getBusiness() != null ? getBusiness().getBusinessName() : null;
    }

    @NonNull
    public UUID getDeviceUUID() {
        return mDeviceUUID.getDeviceUuid();
    }

    @Nullable
    public String getEnglishBusinessCountryName() {
        if (getBusiness() != null
                && getBusiness().getCountry() != null
                && getBusiness().getCountry().getIsoCode() != null) {
            // Example: ISO code DE yields Germany, since the name is always rendered in English.
            Locale locale = new Locale("en", getBusiness().getCountry().getIsoCode());
            return locale.getDisplayCountry(new Locale("en"));
        }
        return null;
    }

    @Nullable
    public String getLocalisedBusinessCountryName() {
        if (getBusiness() != null
                && getBusiness().getCountry() != null
                && getBusiness().getCountry().getIsoCode() != null) {
            String countryIsoCode = getBusiness().getCountry().getIsoCode();
            Locale locale = new Locale("en", countryIsoCode);
            // Unlike the English variant, this name uses the device's default locale.
            String countryName = locale.getDisplayCountry();

            // Locale returns the code itself when it has no name for a region. That case, like an
            // empty name, falls back to the server-provided English name.
            if (countryName == null || countryName.isEmpty() || countryName.equalsIgnoreCase(countryIsoCode)) {
                countryName = validate(getBusiness().getCountry().getEnName());
            }

            return countryName;
        }
        return null;
    }

    public String getMerchantCode() {
        return getBusiness() != null ? getBusiness().getMerchantCode() : null;
    }

    @Nullable
    public String getServerCurrencyCode() {
        return getBusiness() != null
                && getBusiness().getCountry() != null
                && getBusiness().getCountry().getCurrency() != null
                ? getBusiness().getCountry().getCurrency().getCode()
                : null;
    }

    public Boolean hasJWTToken() {
        return mHasJWTToken;
    }

    public boolean isLoggedIn() {
        // With the toggle on, being logged in needs both the auth flag set through
        // setIsLoggedInWithAuth and a cached AuthManager token. With the toggle off, a non-null
        // mAccessToken alone is enough.
        return mIdentityAuthLoginToggle.isEnabled() ? mIsLoggedInWithAuth && getAccessToken() != null : getAccessToken() != null;
    }

    public void processEvent(JSONObject event) {
        try {
            // A parse failure is printed and leaves the current business unchanged.
            updateUserData(JsonHelperFactory.getParser().parse(event, IdentityModel.class));
        } catch (JsonParsingException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void processLoginEvent(rpcEventLogin loginEvent) {
        try {
            // Nothing changes unless parsing succeeds. A parse failure therefore leaves the
            // in-memory token, the stored token and the business all untouched.
            final IdentityModel identityModel = JsonHelperFactory.getParser().parse(loginEvent.getResultObject(), IdentityModel.class);

            // The token is read through the parsed instance's getAccessToken. It is that
            // instance's mAccessToken (JSON name accesstoken) unless that instance has an enabled
            // toggle.
            mAccessToken = identityModel.getAccessToken();
            mIdentityPreferencesManager.setLegacyToken(identityModel.getAccessToken());

            updateUserData(identityModel);
        } catch (JsonParsingException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void setAccessToken(@Nullable String accessToken) {
        mAccessToken = accessToken;
    }

    public void setHasJWTToken(Boolean hasJWTToken) {
        // Passing null throws NullPointerException when the Boolean is unboxed into the field.
        this.mHasJWTToken = hasJWTToken;
    }

    public void setIsLoggedInWithAuth(boolean isLoggedInWithAuth) {
        this.mIsLoggedInWithAuth = isLoggedInWithAuth;
    }

    /**
     * Merchant profile. Only the two address fields carry explicit JSON names; the rest are bound
     * by the parser's own rules.
     */
    public static class Business {

        @SerializedName("address_line_1")
        public String mAddressLine1;

        @SerializedName("address_line_2")
        public String mAddressLine2;

        public String mBusinessName;

        public String mCity;

        public Country mCountry;

        public MerchantCategory mMerchantCategory;

        public String mMerchantCode;

        public String mPostCode;

        public String getAddressLine1() {
            return mAddressLine1;
        }

        public String getAddressLine2() {
            return mAddressLine2;
        }

        public String getBusinessName() {
            return mBusinessName;
        }

        public String getCity() {
            return mCity;
        }

        public Country getCountry() {
            return mCountry;
        }

        public MerchantCategory getMerchantCategory() {
            return mMerchantCategory;
        }

        public String getMerchantCode() {
            return mMerchantCode;
        }

        public String getPostCode() {
            return mPostCode;
        }
    }

    /**
     * Country data: getIsoCode feeds the Locale-based name lookups above, and getEnName is their
     * fallback.
     */
    public static class Country {

        public Currency mCurrency;

        public String mEnName;

        public String mIsoCode;

        public Currency getCurrency() {
            return mCurrency;
        }

        public String getEnName() {
            return mEnName;
        }

        public String getIsoCode() {
            return mIsoCode;
        }
    }

    /**
     * Currency whose code getServerCurrencyCode returns.
     */
    public static class Currency {

        public String mCode;

        public String mDescription;

        public String getCode() {
            return mCode;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    public static class MerchantCategory {

        public String mCode;

        public String getCode() {
            return mCode;
        }
    }
}
