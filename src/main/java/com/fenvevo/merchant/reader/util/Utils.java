package com.fenvevo.merchant.reader.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;

/**
 * Small helpers of the reader module's screens.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * A string of the module's resources.
     */
    public static String getString(int resId) {
        return ReaderModuleCoreState.Instance().getContext().getString(resId);
    }

    /**
     * Asks the merchant to confirm a number typed without an international prefix (it will be
     * read as a number of the merchant's country) before an SMS receipt goes out; OK runs
     * onConfirm.
     */
    public static void showPhoneNumberConfimationDialog(Activity activity, String phoneNumber, String countryCode,
                                                        String countryName, DialogInterface.OnClickListener onConfirm) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String country = countryCode == null || countryCode.isEmpty() ? countryName
                : countryName == null ? countryCode : countryName + " (" + countryCode + ")";
        new AlertDialog.Builder(activity)
                .setTitle(country)
                .setMessage(phoneNumber)
                .setPositiveButton(R.string.sumup_btn_ok, onConfirm)
                .setNegativeButton(R.string.sumup_btn_cancel, null)
                .show();
    }

    /**
     * A TextWatcher that only needs afterTextChanged.
     */
    public abstract static class AfterTextChangedOnlyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
