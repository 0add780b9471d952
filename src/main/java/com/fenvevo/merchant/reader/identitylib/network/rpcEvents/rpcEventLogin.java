package com.fenvevo.merchant.reader.identitylib.network.rpcEvents;

import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;

import org.json.JSONObject;

/**
 * Answer to a login: the merchant's profile (business, country, currency, merchant code) as the
 * result object, which IdentityModel reads.
 */
public class rpcEventLogin extends rpcEvent {

    /**
     * The merchant's profile; an answer without one is not a login.
     */
    @Override
    protected void parseResult(JSONObject result) throws org.json.JSONException {
        if (result.length() == 0) {
            throw new org.json.JSONException("Login answer without merchant profile");
        }
    }
}
