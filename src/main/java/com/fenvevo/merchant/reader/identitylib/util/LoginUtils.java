/*
 * Static helpers for the login screens: one checks whether stored data allows logging in without
 * prompting, and one routes server error codes to either a maintenance dialog or a general error
 * display. The rest show modal alert dialogs that the back button cannot dismiss.
 * showLoginFailedDialog builds its dialog on the calling thread, while the other dialog helpers
 * post to the activity's UI thread. The two new-auth variants also skip silently when the activity
 * is null, destroyed or finishing. The EXTRA constants are shared intent keys.
 */
package com.fenvevo.merchant.reader.identitylib.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.base.common.util.ViewUtils;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;

public class LoginUtils {
    /**
     * Intent extra keys; callers putting and reading these extras must use the same constant so
     * the string matches.
     */
    public static final String EXTRA_AFFILIATE = "isAffiliate";
    public static final String EXTRA_INTERACTION_ID = "interactionId";
    public static final String EXTRA_SSO_SIGNUP = "ssoSignUp";

    public static void showErrorMessage(final Activity activity, final rpcEvent rpcEvent) {
        // Unpacks the event's error code and printable message and defers to the int/String
        // overload, so a 515 code shows the maintenance dialog.
        showErrorMessage(activity, rpcEvent.getErrorCode(), rpcEvent.getPrintableErrorMessage());
    }

    public static boolean canLogInImmediately(final IdentityPreferencesManager identityPreferencesManager,
                                              final AffiliateModel affiliateModel) {
        // && binds tighter than ||, so this is true when both email and hashed password are
        // stored, or when running as SDK with an access token. Example: email set, password null,
        // SDK mode with token gives true. If the first clause is true or isSDK is false,
        // affiliateModel is never dereferenced.
        return identityPreferencesManager.getEmailAddress() != null && identityPreferencesManager.getHashedPassword() != null ||
                ReaderModuleCoreState.Instance().isSDK() && affiliateModel.APIInformation().getAccessToken() != null;
    }

    public static boolean isEmailAddressStored(final IdentityPreferencesManager identityPreferencesManager) {
        return identityPreferencesManager.getEmailAddress() != null;
    }

    /**
     * Builds and shows immediately on the calling thread with no lifecycle check, so it must be
     * called on the UI thread with a live activity.
     */
    public static void showLoginFailedDialog(final Activity activity,
                                             final DialogInterface.OnClickListener onDismiss) {
        new AlertDialog.Builder(activity)
                .setTitle(com.fenvevo.merchant.reader.util.Utils.getString(R.string.sumup_login_failed_title))
                .setMessage(com.fenvevo.merchant.reader.util.Utils.getString(R.string.sumup_login_failed_message))
                .setPositiveButton(R.string.sumup_btn_ok, onDismiss)
                .setCancelable(false)
                .create()
                .show();
    }

    public static void showLocationPermissionDeniedDialog(final Activity activity,
                                                          final DialogInterface.OnClickListener onDismiss) {
        // Posting to the UI thread lets background callers use this method; no destroyed or
        // finishing check is made before showing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(com.fenvevo.merchant.reader.util.Utils.getString(R.string.sumup_login_failed_title))
                        .setMessage(R.string.sumup_identity_login_location_permission_denied_message)
                        .setPositiveButton(R.string.sumup_btn_ok, onDismiss)
                        .setCancelable(false)
                        .create()
                        .show();
            }
        });
    }

    public static void showNewAuthLoginFailedDialog(final Activity activity,
                                                    final DialogInterface.OnClickListener onDismiss,
                                                    final int errorMessageResId) {
        // The activity state is checked on the calling thread before posting. A null activity, or
        // one already destroyed or finishing, shows nothing and never invokes onDismiss.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setTitle(com.fenvevo.merchant.reader.util.Utils.getString(R.string.sumup_error))
                            .setMessage(com.fenvevo.merchant.reader.util.Utils.getString(errorMessageResId))
                            .setPositiveButton(R.string.sumup_btn_ok, onDismiss)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            });
        }
    }

    public static void showNewAuthRefreshTokenFailedDialog(final Activity activity,
                                                           final DialogInterface.OnClickListener onRetry,
                                                           final DialogInterface.OnClickListener onCancel,
                                                           final int errorMessageResId) {
        // Same guard as the single-button variant. Here both onRetry and onCancel dismiss the
        // dialog, and setCancelable(false) keeps back presses from closing it without a choice.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setTitle(com.fenvevo.merchant.reader.util.Utils.getString(R.string.sumup_error))
                            .setMessage(com.fenvevo.merchant.reader.util.Utils.getString(errorMessageResId))
                            .setPositiveButton(R.string.sumup_btn_retry, onRetry)
                            .setNegativeButton(R.string.sumup_btn_cancel, onCancel)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            });
        }
    }

    private static void showServerMaintenanceDialog(final Activity activity) {
        // Uses fixed resource strings only; the server's own message is not shown for this case.
        final String message = com.fenvevo.merchant.reader.util.Utils.getString(R.string.sumup_service_unavailable_message);
        final String title = com.fenvevo.merchant.reader.util.Utils.getString(R.string.sumup_service_unavailable_title);
        ViewUtils.showMessage(activity, message, title);
    }

    public static void showErrorMessage(final Activity activity,
                                        final int errorCode,
                                        final String printableErrorMessage) {
        // Only code 515 gets the maintenance dialog, and it ignores printableErrorMessage. Every
        // other value, including 0 or negative codes, passes the printable message to
        // RpcEventProgressHelper.
        switch (errorCode) {
            case 515: // SERVICE_UNAVAILABLE
                showServerMaintenanceDialog(activity);
                break;
            default:
                RpcEventProgressHelper.displayErrorMessage(printableErrorMessage);
                break;
        }
    }

}
