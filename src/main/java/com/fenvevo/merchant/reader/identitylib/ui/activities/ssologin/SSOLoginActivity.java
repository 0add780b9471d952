package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.fenvevo.android.logging.Log;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.location.LocationManager;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.identity.auth.data.network.model.LoginFlowError;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.di.dagger.DaggerHandler;
import com.fenvevo.merchant.reader.di.dagger.ReaderComponent;
import com.fenvevo.merchant.reader.identitylib.event.LoginErrorEvent;
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.util.LoginUtils;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.paymentinitiation.CancelConsentUnauthenticatedUseCase;
import com.fenvevo.migration.MigrationTrialHelper;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The merchant's login through the auth server. Opened by SumUpAPI.openLoginActivity (or by
 * LoginActivity), it
 * <ul>
 * <li>logs in at once with a cached auth token, or with the access token the calling app passed;
 * <li>otherwise carries a merchant of the old password login over (migration) or opens the auth
 * server's login page in the browser, which returns here through the redirect URI (onNewIntent);
 * <li>then logs in to the reader backend with the token and hands the result back to the caller
 * (SumUpAPI.Response codes: SUCCESSFUL, ERROR_INVALID_TOKEN, ERROR_NO_CONNECTIVITY,
 * ERROR_NOT_LOGGED_IN, ERROR_ALREADY_LOGGED_IN).
 * </ul>
 * Every way out sets a result Intent, so the caller always finds the result code in it.
 */
public class SSOLoginActivity extends AppCompatActivity {

    @Inject
    public LocationManager locationManager;

    @Inject
    public PermissionUtils permissionUtils;

    @Inject
    public SSOLoginViewModel.Factory viewModelFactory;

    @Inject
    public LoginIntentProvider loginIntentProvider;

    @Inject
    public ReaderAffiliateHelper readerAffiliateHelper;

    @Inject
    public EventBusWrapper eventBusWrapper;

    private static final String STATE_AUTHORIZATION_PENDING = "authorization_pending";
    private static final String STATE_MIGRATION_FALLBACK_DONE = "migration_fallback_done";

    /**
     * The screen that opened the browser login and waits for its redirect.
     */
    private static java.lang.ref.WeakReference<SSOLoginActivity> sWaitingForRedirect =
            new java.lang.ref.WeakReference<>(null);

    private SSOLoginViewModel mViewModel;
    private AffiliateModel mAffiliateModel;
    private IdentityPreferencesManager mIdentityPreferencesManager;
    private MigrationTrialHelper mMigrationTrialHelper;

    private TextView mStatusText;

    /**
     * True from the moment the browser login is started until a result for it (redirect, login
     * action) arrives; a return to this screen without a redirect then means the merchant gave up.
     */
    private boolean mAuthorizationPending;
    private boolean mLeftForBrowser;
    private boolean mMigrationFallbackDone;
    private boolean mFinishing;
    private boolean mFailureShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!ReaderModuleCoreState.Instance().isInitialised()) {
            ReaderModuleCoreState.Instance().init(getApplicationContext(), true);
        }
        ReaderComponent component = DaggerHandler.INSTANCE.getReaderComponent();
        component.inject(this);
        mAffiliateModel = component.affiliateModel();
        mIdentityPreferencesManager = component.identityPreferencesManager();
        mMigrationTrialHelper = component.migrationTrialHelper();
        super.onCreate(savedInstanceState);

        setContentView(createContentView());
        setTitle(R.string.sumup_l10n_app_processing);

        mViewModel = new ViewModelProvider(this, viewModelFactory).get(SSOLoginViewModel.class);
        mViewModel.getOnLoginAction().observe(this, this::onLoginAction);
        eventBusWrapper.register(this);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                cancelLogin();
            }
        });

        // Until a login finishes, the caller gets "not logged in".
        readerAffiliateHelper.sendAffiliateResponse(this, SumUpAPI.Response.ResultCode.ERROR_NOT_LOGGED_IN,
                "Login cancelled.", false);

        if (savedInstanceState != null) {
            mAuthorizationPending = savedInstanceState.getBoolean(STATE_AUTHORIZATION_PENDING, false);
            mMigrationFallbackDone = savedInstanceState.getBoolean(STATE_MIGRATION_FALLBACK_DONE, false);
            if (mAuthorizationPending) {
                // Recreated while waiting for the browser: keep waiting for its redirect.
                sWaitingForRedirect = new java.lang.ref.WeakReference<>(this);
            }
            // The login already under way goes on in the view model.
            return;
        }

        Intent intent = getIntent();
        if (intent.getData() != null) {
            SSOLoginActivity waiting = sWaitingForRedirect.get();
            if (waiting != null && waiting != this && !waiting.isFinishing()) {
                // The browser started a new screen for its redirect: hand the redirect to the
                // screen that opened the browser, which owns the caller's result.
                Intent forward = new Intent(this, SSOLoginActivity.class)
                        .setData(intent.getData())
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mFinishing = true;
                startActivity(forward);
                finish();
                return;
            }
            // Opened by the browser's redirect (the screen that opened it is gone).
            handleRedirect(intent);
            return;
        }

        startLogin(intent);
    }

    private void startLogin(Intent intent) {
        if (intent.getStringExtra(AffiliateModel.EXTRA_AFFILIATE_KEY) != null) {
            mAffiliateModel.APIInformation().init(intent);
        }
        boolean startedByAffiliate = mAffiliateModel.APIInformation().isApiInformationPopulated();
        mViewModel.setStartedByAffiliate(startedByAffiliate);
        mViewModel.setFirstLoginAfterSignup(intent.getBooleanExtra(LoginUtils.EXTRA_SSO_SIGNUP, false));

        if (startedByAffiliate && mViewModel.isLoggedIn()) {
            finishWithResult(SumUpAPI.Response.ResultCode.ERROR_ALREADY_LOGGED_IN, "Already logged in.");
            return;
        }

        if (!TextUtils.isEmpty(mAffiliateModel.APIInformation().getAccessToken())) {
            // The calling app passed its own access token: no login screen at all.
            mViewModel.initTerminalSDKTransparentAuth(intent);
            return;
        }

        mViewModel.logRefactoredLogin();
        sWaitingForRedirect = new java.lang.ref.WeakReference<>(this);
        if (shouldMigrate()) {
            mAuthorizationPending = true;
            mViewModel.migrateToAuthFlow(this);
        } else {
            mAuthorizationPending = true;
            mViewModel.initLogin(this);
        }
    }

    /**
     * A merchant who still has the old login's credentials stored is carried over, unless the
     * last attempts failed too recently.
     */
    private boolean shouldMigrate() {
        return !TextUtils.isEmpty(mIdentityPreferencesManager.getEmailAddress())
                && !TextUtils.isEmpty(mIdentityPreferencesManager.getHashedPassword())
                && !TextUtils.isEmpty(mIdentityPreferencesManager.getLegacyToken())
                && mMigrationTrialHelper.canTryMigration(System.currentTimeMillis());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            handleRedirect(intent);
        }
    }

    private void handleRedirect(Intent intent) {
        mAuthorizationPending = false;
        mLeftForBrowser = false;
        showStatus(R.string.sumup_l10n_app_processing);
        mViewModel.finalizeLogin(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving while the browser login is open: the browser is in front now.
        mLeftForBrowser = mAuthorizationPending && !isFinishing();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the browser without a redirect (onNewIntent runs before onRestart): the
        // merchant closed the login page.
        if (mLeftForBrowser && mAuthorizationPending) {
            mLeftForBrowser = false;
            mViewModel.logLoginFlowCanceled();
            cancelLogin();
        }
    }

    @Override
    protected void onDestroy() {
        eventBusWrapper.unregister(this);
        super.onDestroy();
    }

    /**
     * The backend refused the token login or could not be reached. A refusal is followed by a
     * LoginError action (posted to the main thread after this event); a connection failure is not,
     * so the check runs after that action would have arrived.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginError(LoginErrorEvent event) {
        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        handler.post(() -> handler.post(() -> {
            if (!mFailureShown && !mFinishing) {
                showLoginFailed(LoginFlowError.NetworkError.INSTANCE);
            }
        }));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_AUTHORIZATION_PENDING, mAuthorizationPending);
        outState.putBoolean(STATE_MIGRATION_FALLBACK_DONE, mMigrationFallbackDone);
    }

    private void onLoginAction(OnLoginAction action) {
        if (action == null || mFinishing) {
            return;
        }
        Log.d("SSOLoginActivity", "login action " + action.getClass().getSimpleName());
        if (action == OnLoginAction.AutoLogin.INSTANCE) {
            mAuthorizationPending = false;
            showStatus(R.string.sumup_l10n_app_processing);
        } else if (action instanceof OnLoginAction.AutoLoginSucceeded) {
            mAuthorizationPending = false;
            finishWithResult(SumUpAPI.Response.ResultCode.SUCCESSFUL, "Login successful.");
        } else if (action == OnLoginAction.TerminalSDKTransparentAuthSuccess.INSTANCE) {
            finishWithResult(SumUpAPI.Response.ResultCode.SUCCESSFUL, "Login successful.");
        } else if (action == OnLoginAction.TerminalSDKTransparentAuthError.INSTANCE) {
            finishWithResult(SumUpAPI.Response.ResultCode.ERROR_INVALID_TOKEN, "Invalid access token.");
        } else if (action instanceof OnLoginAction.AutoLoginErrorMessage) {
            mAuthorizationPending = false;
            showLoginFailed(((OnLoginAction.AutoLoginErrorMessage) action).getError());
        } else if (action instanceof OnLoginAction.LoginError) {
            mAuthorizationPending = false;
            showLoginFailed(((OnLoginAction.LoginError) action).getError());
        } else if (action == OnLoginAction.MigrationFailed.INSTANCE) {
            onMigrationFailed();
        } else if (action instanceof OnLoginAction.CancelUnauthenticatedPayment) {
            Object result = ((OnLoginAction.CancelUnauthenticatedPayment) action).getResult();
            finishWithResult(SumUpAPI.Response.ResultCode.ERROR_TRANSACTION_FAILED,
                    result instanceof CancelConsentUnauthenticatedUseCase.Result.Failed
                            ? "Login cancelled; " + ((CancelConsentUnauthenticatedUseCase.Result.Failed) result).getMessage()
                            : "Login cancelled, payment initiation cancelled.");
        } else if (action == OnLoginAction.Logout.INSTANCE) {
            // Back on the login screen after a logout: start over.
            mAuthorizationPending = true;
            mViewModel.initLogin(this);
        }
        // FirstSSOLogin only marks that the old login is left behind; nothing to show.
    }

    /**
     * A failed migration falls back to the ordinary browser login once; if that fails too, the
     * login ends.
     */
    private void onMigrationFailed() {
        if (mMigrationFallbackDone) {
            mAuthorizationPending = false;
            showLoginFailed(LoginFlowError.GenericError.INSTANCE);
            return;
        }
        mMigrationFallbackDone = true;
        mAuthorizationPending = true;
        mViewModel.initAuthorization(this);
    }

    private void showLoginFailed(final LoginFlowError error) {
        if (mFailureShown) {
            return;
        }
        mFailureShown = true;
        final int resultCode = resultCodeFor(error);
        LoginUtils.showNewAuthLoginFailedDialog(this,
                (dialog, which) -> finishWithResult(resultCode, error.getMessage()),
                R.string.sumup_login_failed_message);
    }

    private static int resultCodeFor(LoginFlowError error) {
        if (error == LoginFlowError.NetworkError.INSTANCE) {
            return SumUpAPI.Response.ResultCode.ERROR_NO_CONNECTIVITY;
        }
        if (error == LoginFlowError.InvalidToken.INSTANCE) {
            return SumUpAPI.Response.ResultCode.ERROR_INVALID_TOKEN;
        }
        return SumUpAPI.Response.ResultCode.ERROR_NOT_LOGGED_IN;
    }

    /**
     * The merchant gave up. A payment initiation waiting for this login is cancelled first.
     */
    private void cancelLogin() {
        mAuthorizationPending = false;
        String interactionId = getIntent().getStringExtra(LoginUtils.EXTRA_INTERACTION_ID);
        if (!TextUtils.isEmpty(interactionId)) {
            showStatus(R.string.sumup_l10n_app_processing);
            mViewModel.handleCancelUnauthenticatedPaymentInitiation(interactionId);
            return;
        }
        finishWithResult(SumUpAPI.Response.ResultCode.ERROR_NOT_LOGGED_IN, "Login cancelled.");
    }

    private void finishWithResult(int resultCode, String message) {
        if (mFinishing) {
            return;
        }
        mFinishing = true;
        if (sWaitingForRedirect.get() == this) {
            sWaitingForRedirect.clear();
        }
        readerAffiliateHelper.sendAffiliateResponse(this, resultCode, message, false);
        finish();
    }

    private void showStatus(int stringRes) {
        if (mStatusText != null) {
            mStatusText.setText(stringRes);
        }
    }

    private FrameLayout createContentView() {
        FrameLayout root = new FrameLayout(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        ProgressBar progress = new ProgressBar(this);
        progress.setIndeterminate(true);
        column.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mStatusText = new TextView(this);
        mStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mStatusText.setGravity(Gravity.CENTER);
        mStatusText.setText(R.string.sumup_l10n_app_processing);
        column.addView(mStatusText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
