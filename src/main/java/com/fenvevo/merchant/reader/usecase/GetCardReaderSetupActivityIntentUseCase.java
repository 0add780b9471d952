package com.fenvevo.merchant.reader.usecase;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.merchant.reader.ui.activities.CardReaderSetupActivity;

import javax.inject.Inject;

/**
 * The Intent that opens the reader setup, telling it who opened it (for example
 * "checkout_no_reader_setup", "checkout_sos", "troubleshooting") and whether a checkout waits for
 * the reader.
 */
public class GetCardReaderSetupActivityIntentUseCase {

    @Inject
    public GetCardReaderSetupActivityIntentUseCase() {
    }

    public Intent invoke(Activity activity, String caller, boolean isFromCheckout) {
        Intent intent = new Intent(activity, CardReaderSetupActivity.class);
        intent.putExtra(CardReaderSetupActivity.EXTRA_CALLER, caller);
        intent.putExtra(CardReaderSetupActivity.EXTRA_FROM_CHECKOUT, isFromCheckout);
        return intent;
    }
}
