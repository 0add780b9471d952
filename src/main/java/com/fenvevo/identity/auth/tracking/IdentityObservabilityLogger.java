package com.fenvevo.identity.auth.tracking;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.android.logging.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reports how logins go: failures with their cause, the login result and each mobile login step.
 * Everything goes to the log and, as events, to the analytics tracker.
 */
@Singleton
public class IdentityObservabilityLogger {

    private static final String TAG = "IdentityObservability";

    public static final String EVENT_EXCEPTION = "identity_exception";
    public static final String EVENT_LOGIN_RESULT = "identity_login_result";
    public static final String EVENT_LOGIN_STEP = "identity_login_mobile_step";

    private final Analytics mAnalytics;

    @Inject
    public IdentityObservabilityLogger(Analytics analytics) {
        mAnalytics = analytics;
    }

    /**
     * @param area where it failed, for example "authentication" or "access_token"
     */
    public void logException(String area, Throwable throwable) {
        String message = throwable == null ? "" : String.valueOf(throwable.getMessage());
        Throwable cause = throwable == null ? null : throwable.getCause();
        Log.e(TAG, area + ": " + message + (cause != null ? " (cause: " + cause + ")" : ""));
        Bundle bundle = new Bundle();
        bundle.putString("area", area);
        bundle.putString("message", message);
        if (cause != null) {
            bundle.putString("cause", cause.toString());
        }
        mAnalytics.trackEvent(EVENT_EXCEPTION, bundle);
    }

    public void logLoginResult(boolean isSuccess) {
        Log.i(TAG, "login result: " + (isSuccess ? "success" : "failure"));
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", isSuccess);
        mAnalytics.trackEvent(EVENT_LOGIN_RESULT, bundle);
    }

    /**
     * @param step    the step that was reached, for example "cubeLogin"; empty for a whole login
     * @param country the merchant's country when known
     */
    public void logLoginMobileSteps(boolean isAutoLogin, String step, @Nullable String country,
                                    boolean isCompleted, boolean isFinalStep) {
        Log.i(TAG, "login step '" + step + "' auto=" + isAutoLogin + " country=" + country
                + " completed=" + isCompleted + " final=" + isFinalStep);
        Bundle bundle = new Bundle();
        bundle.putBoolean("auto_login", isAutoLogin);
        bundle.putString("step", step);
        if (country != null) {
            bundle.putString("country", country);
        }
        bundle.putBoolean("completed", isCompleted);
        bundle.putBoolean("final_step", isFinalStep);
        mAnalytics.trackEvent(EVENT_LOGIN_STEP, bundle);
    }
}
