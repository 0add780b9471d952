package com.fenvevo.merchant.reader.identitylib.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.location.LocationManager;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.base.common.util.UrlUtils;
import com.fenvevo.identity.auth.manager.AuthManager;
import com.fenvevo.identity.auth.tracking.IdentityObservabilityLogger;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle;
import com.fenvevo.merchant.reader.identitylib.authlogin.LoginViewModel;
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.managers.PaxStoneMigrationPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.observability.LoginFlowTracker;
import com.fenvevo.merchant.reader.identitylib.observability.RegisterSerialNumberTracking;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.network.rpcReaderManager;
import com.fenvevo.merchant.reader.paymentinitiation.CancelConsentUnauthenticatedUseCase;

import javax.inject.Inject;

/**
 * The entry of the old login. The module signs merchants in through the auth server only, so
 * this screen hands over to the SSO login (which also carries stored old-login credentials over)
 * and passes the SSO login's result straight on to its own caller.
 */
public class LoginActivity extends AppCompatActivity {

    @Inject
    public LocationManager mLocationManager;
    @Inject
    public AffiliateModel mAffiliateModel;
    @Inject
    public ReaderAffiliateHelper mReaderAffiliateHelper;
    @Inject
    public Analytics mAnalyticsTracker;
    @Inject
    public IdentityObservabilityLogger mIdentityObservabilityLogger;
    @Inject
    public IdentityPreferencesManager mIdentityPreferencesManager;
    @Inject
    public PaxStoneMigrationPreferencesManager mPaxStoneMigrationPreferencesManager;
    @Inject
    public ReaderConfigurationModel mReaderConfigurationModel;
    @Inject
    public IdentityModel mIdentityModel;
    @Inject
    public RemoteConfig mRemoteConfiguration;
    @Inject
    public PermissionUtils mPermissionUtils;
    @Inject
    public UrlUtils mUrlUtils;
    @Inject
    public IdentityAuthLoginToggle mIdentityAuthLoginToggle;
    @Inject
    public AuthManager mAuthManager;
    @Inject
    public LoginFlowTracker mLoginFlowTracker;
    @Inject
    public RegisterSerialNumberTracking mRegisterSerialNumberTracking;
    @Inject
    public ConfigProvider mConfigProvider;
    @Inject
    public CancelConsentUnauthenticatedUseCase mCancelConsentUnauthenticatedUseCase;
    @Inject
    public rpcReaderManager mRpcReaderManager;
    @Inject
    public ReaderPreferencesManager mReaderPreferencesManager;
    @Inject
    public LoginIntentProvider mLoginIntentProvider;
    @Inject
    public LoginViewModel.Factory mLoginViewModelFactory;
    @Inject
    public EventBusWrapper mEventBusWrapper;

    private LoginViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!ReaderModuleCoreState.Instance().isInitialised()) {
            ReaderModuleCoreState.Instance().init(getApplicationContext(), true);
        }
        DaggerHandler.INSTANCE.getReaderComponent().inject(this);
        super.onCreate(savedInstanceState);

        mViewModel = new ViewModelProvider(this, mLoginViewModelFactory).get(LoginViewModel.class);

        Intent intent = getIntent();
        if (intent.getStringExtra(AffiliateModel.EXTRA_AFFILIATE_KEY) != null) {
            mAffiliateModel.APIInformation().init(intent);
        }

        if (mAffiliateModel.APIInformation().isApiInformationPopulated() && mViewModel.isLoggedIn()) {
            mReaderAffiliateHelper.sendAffiliateResponse(this,
                    SumUpAPI.Response.ResultCode.ERROR_ALREADY_LOGGED_IN, "Already logged in.", false);
            finish();
            return;
        }
        mViewModel.trackSerialNumber();

        if (savedInstanceState == null) {
            // The SSO login answers this screen's caller directly.
            Intent next = mViewModel.getNextLoginIntent(this, intent);
            next.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(next);
        }
        finish();
    }
}
