package com.fenvevo.merchant.reader.identitylib.event;

import org.json.JSONObject;

/**
 * Posted when the login with an auth-server token succeeded; carries the server's login result
 * (merchant profile).
 */
public class AuthLoginSuccessEvent {

    private final JSONObject mLoginResult;

    public AuthLoginSuccessEvent(JSONObject loginResult) {
        mLoginResult = loginResult;
    }

    public JSONObject getLoginResult() {
        return mLoginResult;
    }
}
