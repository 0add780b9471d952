package com.fenvevo.merchant.reader.ui.fragments;

import android.app.Activity;
import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.OrderModel;

import javax.inject.Inject;

/**
 * Base of the fragments the checkout activity shows one after the other (reading the card, the
 * receipt screen). The activity asks the shown fragment for its title and passes back presses and
 * its own pause to it.
 */
public abstract class CardReaderPaymentFragment extends Fragment {

    @Inject
    public AffiliateModel mAffiliateModel;

    @Inject
    public ConfigProvider mConfigProvider;

    private Dialog mDialog;

    /**
     * The title the activity shows for this screen; null keeps the current one.
     */
    public abstract String getTitle();

    /**
     * @return true when the fragment handled the back press itself
     */
    public abstract boolean handleOnBackPressed();

    /**
     * Called when the hosting activity pauses. Screens with running reader work (reading the card)
     * stop it here; a screen without such work (the receipt screen) has nothing to stop.
     */
    public void handleActivityOnPause() {
    }

    /**
     * Shows the dialog in place of the one shown before, which is dismissed. Nothing is shown once
     * the activity is finishing.
     */
    protected void showDialog(Dialog dialog) {
        dismissDialog();
        Activity activity = getActivity();
        if (dialog == null || activity == null || activity.isFinishing()) {
            return;
        }
        mDialog = dialog;
        mDialog.show();
    }

    protected void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * Ends the checkout: forgets the finished transaction and closes the activity. The result for
     * the calling app must have been set before.
     */
    protected void cleanOrderTransactionDataAndFinish() {
        OrderModel.Instance().resetTransactionDetails();
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        dismissDialog();
        super.onDestroyView();
    }
}
