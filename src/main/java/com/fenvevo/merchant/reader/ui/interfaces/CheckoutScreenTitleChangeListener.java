package com.fenvevo.merchant.reader.ui.interfaces;

import android.widget.TextView;

/**
 * Implemented by the activity that hosts the checkout fragments, so a fragment can change the
 * title shown above it.
 */
public interface CheckoutScreenTitleChangeListener {

    void onScreenTitleChange(String title);

    /**
     * Hides the product line (amount and title of the payment) under the title.
     */
    void hideProductToolbarData();

    TextView getTitleTextView();
}
