package com.fenvevo.merchant.reader.serverdriven.model;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Where a server-driven action goes: the API (server) and the endpoint on it, plus the
 * parameters the server attached (for example the card application a button selects).
 */
public class Directive implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Api {
        TXGW,
        TXGW_PINPLUS_READER,
        TXGW_STONE_PAYMENT,
        TXGW_READER_FW,
        TRIANGLE
    }

    public enum Method {
        CHECKOUT("checkout"),
        GET_TRANSACTION_STATUS("transaction_status");

        private final String mEndpoint;

        Method(String endpoint) {
            mEndpoint = endpoint;
        }

        public String getEndpoint() {
            return mEndpoint;
        }
    }

    public static final Directive SEND_TXGW_CHECKOUT = createForApiCall(Api.TXGW, Method.CHECKOUT);

    private final Api mApi;
    private final String mEndpoint;
    private final HashMap<String, Object> mParameters;

    public Directive(Api api, String endpoint, Map<String, Object> parameters) {
        mApi = api;
        mEndpoint = endpoint;
        mParameters = parameters == null ? new HashMap<String, Object>() : new HashMap<>(parameters);
    }

    public static Directive createForApiCall(Api api, Method method) {
        return new Directive(api, method == null ? null : method.getEndpoint(), null);
    }

    /**
     * Reads {"api": "TXGW", "endpoint": "...", "params": {...}}; an unknown API gives TXGW.
     */
    public static Directive fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Api api = Api.TXGW;
        String apiName = json.optString("api", null);
        if (apiName != null) {
            try {
                api = Api.valueOf(apiName.toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                // stays TXGW
            }
        }
        return new Directive(api, json.isNull("endpoint") ? null : json.optString("endpoint", null), JsonValues.toMap(json.optJSONObject("params")));
    }

    public Api getApi() {
        return mApi;
    }

    public String getEndpoint() {
        return mEndpoint;
    }

    public Map<String, Object> getParameters() {
        return mParameters;
    }

    @Override
    public String toString() {
        return "Directive{" + mApi + ", " + mEndpoint + "}";
    }
}
