package com.fenvevo.merchant.reader.identitylib.helpers;

import android.content.Context;
import android.content.Intent;

import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity;

import javax.inject.Inject;

/**
 * Builds the Intent of the login screen in use: the SSO login when the auth login is on, the
 * old login screen otherwise.
 */
public class LoginIntentProvider {

    private final IdentityAuthLoginToggle mIdentityAuthLoginToggle;

    @Inject
    public LoginIntentProvider(IdentityAuthLoginToggle identityAuthLoginToggle) {
        mIdentityAuthLoginToggle = identityAuthLoginToggle;
    }

    public boolean isSsoLogin() {
        return mIdentityAuthLoginToggle.isEnabled();
    }

    public Intent getLoginIntent(Context context) {
        return new Intent(context, isSsoLogin() ? SSOLoginActivity.class : LoginActivity.class);
    }

    /**
     * The SSO login, carrying over the extras of the Intent that opened the current screen
     * (affiliate key, access token, interaction id).
     */
    public Intent getSsoLoginIntent(Context context, Intent source) {
        Intent intent = new Intent(context, SSOLoginActivity.class);
        if (source != null && source.getExtras() != null) {
            intent.putExtras(source.getExtras());
        }
        return intent;
    }
}
