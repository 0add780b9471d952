package com.fenvevo.merchant.reader.models;

import org.json.JSONObject;

/**
 * The server's answer to a checkout: the id of the checkout the reader session belongs to.
 */
public class CheckoutResponseData {

    private final String mId;

    public CheckoutResponseData(String id) {
        mId = id;
    }

    /**
     * Reads {"id": ...} (or "checkout_id") of a checkout result; null when the result has none.
     */
    public static CheckoutResponseData fromJson(JSONObject result) {
        if (result == null) {
            return null;
        }
        String id = result.optString("id", null);
        if (id == null) {
            id = result.optString("checkout_id", null);
        }
        return id == null ? null : new CheckoutResponseData(id);
    }

    public String getId() {
        return mId;
    }

    @Override
    public String toString() {
        return "CheckoutResponseData{id=" + mId + "}";
    }
}
