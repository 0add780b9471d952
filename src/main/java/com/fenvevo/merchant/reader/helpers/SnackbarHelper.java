package com.fenvevo.merchant.reader.helpers;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Snackbars of the reader module's screens.
 */
public final class SnackbarHelper {

    private SnackbarHelper() {
    }

    public static Snackbar createSnackBarLong(View view, int messageRes) {
        return Snackbar.make(view, messageRes, Snackbar.LENGTH_LONG);
    }
}
