package com.fenvevo.merchant.reader.identitylib.authlogin;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.common.config.ConfigProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Whether the merchant signs in through the auth server (SSO) instead of the old password login.
 * Inside a host app (SDK) the SSO login is the only one offered; the register app follows the
 * remote flag.
 */
@Singleton
public class IdentityAuthLoginToggle {

    static final String REMOTE_CONFIG_KEY_REGISTER_SSO_ENABLED = "register_sso_enabled";

    private final ConfigProvider mConfigProvider;
    private final RemoteConfig mRemoteConfig;

    @Inject
    public IdentityAuthLoginToggle(ConfigProvider configProvider, RemoteConfig remoteConfig) {
        mConfigProvider = configProvider;
        mRemoteConfig = remoteConfig;
    }

    public boolean isEnabled() {
        return mConfigProvider.isSdk()
                || mRemoteConfig.boolForIdentifier(REMOTE_CONFIG_KEY_REGISTER_SSO_ENABLED);
    }
}
