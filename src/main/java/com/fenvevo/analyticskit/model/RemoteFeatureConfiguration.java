/*
 * Holds three string lists, filled by Gson through the SerializedName keys or by the constructor.
 * isFeatureEnabled uses them to decide whether a feature applies to a country and merchant, and
 * the merchant opt-out list overrides both opt-in lists. Any list may be null, and equals and
 * hashCode compare them null-safely.
 */
package com.fenvevo.analyticskit.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoteFeatureConfiguration {
    @SerializedName("opt_in_countries")
    private final List<String> mOptInCountries;
    @SerializedName("opt_in_merchant_codes")
    private final List<String> mOptInMerchantCodes;
    @SerializedName("opt_out_merchant_codes")
    private final List<String> mOptOutMerchantCodes;

    /**
     * Stores the given lists without copying, and the getters return those same objects, so
     * changes made by the caller show through.
     */
    public RemoteFeatureConfiguration(List<String> optInCountries, List<String> optInMerchants, List<String> optOutMerchants) {
        this.mOptInCountries = optInCountries;
        this.mOptInMerchantCodes = optInMerchants;
        this.mOptOutMerchantCodes = optOutMerchants;
    }

    public List<String> getOptInCountries() {
        return this.mOptInCountries;
    }

    public List<String> getOptInMerchantCodes() {
        return this.mOptInMerchantCodes;
    }

    public List<String> getOptOutMerchantCodes() {
        return this.mOptOutMerchantCodes;
    }

    /**
     * Example: country DE in the opt-in countries with merchant M1 in the opt-out codes gives
     * false. With M1 absent from the opt-outs but listed in the opt-in merchants, the result is
     * true whatever the country. Matching uses equals, so de and DE differ.
     */
    public boolean isFeatureEnabled(String country, String merchantCode) {
        if (safeContains(this.mOptOutMerchantCodes, merchantCode)) {
            return false;
        }
        return safeContains(this.mOptInMerchantCodes, merchantCode) || safeContains(this.mOptInCountries, country);
    }

    private boolean safeContains(List<String> list, String element) {
        // A null list or a null element counts as not contained, so nulls lead to false rather
        // than an exception.
        return (element == null || list == null || !list.contains(element)) ? false : true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RemoteFeatureConfiguration that = (RemoteFeatureConfiguration) o;
        List<String> list = this.mOptInCountries;
        if (list != null) {
            if (!list.equals(that.mOptInCountries)) {
                return false;
            }
        } else if (that.mOptInCountries != null) {
            return false;
        }
        List<String> list2 = this.mOptInMerchantCodes;
        if (list2 != null) {
            if (!list2.equals(that.mOptInMerchantCodes)) {
                return false;
            }
        } else if (that.mOptInMerchantCodes != null) {
            return false;
        }
        List<String> list3 = this.mOptOutMerchantCodes;
        if (list3 != null) {
            if (!list3.equals(that.mOptOutMerchantCodes)) {
                return false;
            }
        } else if (that.mOptOutMerchantCodes != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        List<String> list = this.mOptInCountries;
        int i = 0;
        // Combines the three list hashes as (h1 * 31 + h2) * 31 + h3, using 0 for a null list,
        // which matches the null-safe equals.
        int result = (list != null ? list.hashCode() : 0) * 31;
        List<String> list2 = this.mOptInMerchantCodes;
        int result2 = (result + (list2 != null ? list2.hashCode() : 0)) * 31;
        List<String> list3 = this.mOptOutMerchantCodes;
        if (list3 != null) {
            i = list3.hashCode();
        }
        return result2 + i;
    }
}
