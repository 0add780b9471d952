package com.fenvevo.merchant.reader.autoreceipt;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.R;

/**
 * Asks whether automatic receipts should stop; OK posts a {@link StopAutoReceiptsEvent} for the
 * receipt screen's presenter.
 */
public class StopAutoReceiptsNotificationModal extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.sumup_autoreceipt_off_text)
                .setPositiveButton(R.string.sumup_btn_ok, (dialog, which) ->
                        new EventBusWrapper().postEvent(new StopAutoReceiptsEvent()))
                .setNegativeButton(R.string.sumup_btn_cancel, null)
                .create();
    }
}
