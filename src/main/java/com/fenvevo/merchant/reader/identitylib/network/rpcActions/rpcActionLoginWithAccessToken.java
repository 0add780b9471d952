package com.fenvevo.merchant.reader.identitylib.network.rpcActions;

import com.fenvevo.merchant.reader.identitylib.network.rpcEvents.rpcEventLogin;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;

/**
 * Logs the merchant in to the reader backend with an access token of the auth server (or one the
 * calling app handed over). The answer is the merchant's profile ({@link rpcEventLogin}).
 */
public class rpcActionLoginWithAccessToken extends rpcAction {

    public static final String METHOD = "login_with_access_token";

    public rpcActionLoginWithAccessToken(String accessToken) {
        super(METHOD);
        putParam("access_token", accessToken);
    }

    @Override
    public rpcEvent createEvent() {
        return new rpcEventLogin();
    }
}
