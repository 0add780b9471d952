package com.fenvevo.merchant.reader.identitylib.authlogin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.observability.RegisterSerialNumberTracking;
import com.fenvevo.merchant.reader.identitylib.util.LoginUtils;
import com.fenvevo.merchant.reader.models.AffiliateModel;

import javax.inject.Inject;

/**
 * Decides where the old login screen leads. The reader module signs merchants in through the
 * auth server only; a merchant with stored credentials of the old login is carried over there
 * (SSOLoginActivity migrates them), everybody else gets the SSO login directly.
 */
public class LoginViewModel extends ViewModel {

    private final IdentityModel mIdentityModel;
    private final IdentityPreferencesManager mIdentityPreferencesManager;
    private final AffiliateModel mAffiliateModel;
    private final LoginIntentProvider mLoginIntentProvider;
    private final RegisterSerialNumberTracking mRegisterSerialNumberTracking;

    public LoginViewModel(IdentityModel identityModel,
                          IdentityPreferencesManager identityPreferencesManager,
                          AffiliateModel affiliateModel,
                          LoginIntentProvider loginIntentProvider,
                          RegisterSerialNumberTracking registerSerialNumberTracking) {
        mIdentityModel = identityModel;
        mIdentityPreferencesManager = identityPreferencesManager;
        mAffiliateModel = affiliateModel;
        mLoginIntentProvider = loginIntentProvider;
        mRegisterSerialNumberTracking = registerSerialNumberTracking;
    }

    public boolean isLoggedIn() {
        return mIdentityModel.isLoggedIn();
    }

    /**
     * True when the stored old-login credentials (or the caller's access token) allow a login
     * without asking the merchant.
     */
    public boolean canLogInImmediately() {
        return LoginUtils.canLogInImmediately(mIdentityPreferencesManager, mAffiliateModel);
    }

    /**
     * The SSO login screen with the caller's extras; a login of the old kind is marked so the
     * SSO login carries it over.
     */
    public Intent getNextLoginIntent(Context context, Intent callerIntent) {
        Intent intent = mLoginIntentProvider.getSsoLoginIntent(context, callerIntent);
        intent.putExtra(LoginUtils.EXTRA_AFFILIATE, mAffiliateModel.APIInformation().isApiInformationPopulated());
        return intent;
    }

    /**
     * Reports the device's serial number once, after the merchant is known.
     */
    public void trackSerialNumber() {
        if (isLoggedIn()) {
            mRegisterSerialNumberTracking.trackSerialNumberIfNeeded(mIdentityModel.getMerchantCode());
        }
    }

    public static class Factory implements ViewModelProvider.Factory {

        private final IdentityModel mIdentityModel;
        private final IdentityPreferencesManager mIdentityPreferencesManager;
        private final AffiliateModel mAffiliateModel;
        private final LoginIntentProvider mLoginIntentProvider;
        private final RegisterSerialNumberTracking mRegisterSerialNumberTracking;

        @Inject
        public Factory(IdentityModel identityModel,
                       IdentityPreferencesManager identityPreferencesManager,
                       AffiliateModel affiliateModel,
                       LoginIntentProvider loginIntentProvider,
                       RegisterSerialNumberTracking registerSerialNumberTracking) {
            mIdentityModel = identityModel;
            mIdentityPreferencesManager = identityPreferencesManager;
            mAffiliateModel = affiliateModel;
            mLoginIntentProvider = loginIntentProvider;
            mRegisterSerialNumberTracking = registerSerialNumberTracking;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            if (!modelClass.isAssignableFrom(LoginViewModel.class)) {
                throw new IllegalArgumentException("Unknown view model " + modelClass.getName());
            }
            return (T) new LoginViewModel(mIdentityModel, mIdentityPreferencesManager, mAffiliateModel,
                    mLoginIntentProvider, mRegisterSerialNumberTracking);
        }
    }
}
