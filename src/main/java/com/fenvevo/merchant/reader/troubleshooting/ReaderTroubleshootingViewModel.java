package com.fenvevo.merchant.reader.troubleshooting;

import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootedReader;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingCaller;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingData;
import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep;

/**
 * State of one troubleshooting step and the answer it produces for the screen that opened it:
 * the reader concerned, whether the problem is solved (flow completed) and whether the reader
 * must be set up anew.
 */
public class ReaderTroubleshootingViewModel extends ViewModel {

    private final MutableLiveData<TroubleshootingData> mData = new MutableLiveData<>();

    public ReaderTroubleshootingViewModel() {
    }

    public void setData(TroubleshootingData data) {
        if (mData.getValue() == null) {
            mData.setValue(data);
        }
    }

    public LiveData<TroubleshootingData> getData() {
        return mData;
    }

    public TroubleshootingStep getStep() {
        TroubleshootingData data = mData.getValue();
        return data == null ? TroubleshootingStep.READER_NOT_FOUND : data.getStep();
    }

    /**
     * A new setup is only offered from the checkout: the setup itself already lists readers.
     */
    public boolean canStartNewSetup() {
        TroubleshootingData data = mData.getValue();
        return data != null && data.getCaller() == TroubleshootingCaller.CHECKOUT;
    }

    /**
     * The answer for the opening screen.
     *
     * @param solved        the merchant says the reader works now
     * @param newSetupNeeded the merchant wants to pair another reader
     */
    public Intent createResult(boolean solved, boolean newSetupNeeded) {
        TroubleshootingData data = mData.getValue();
        TroubleshootedReader reader = data == null ? null : data.getReader();
        Intent result = new Intent();
        result.putExtra(ReaderTroubleshootingActivity.EXTRA_TROUBLESHOOTED_READER, reader);
        result.putExtra(ReaderTroubleshootingActivity.EXTRA_TROUBLESHOOTING_FLOW_COMPLETED, solved);
        result.putExtra(ReaderTroubleshootingActivity.EXTRA_NEW_SETUP_REQUIRED, newSetupNeeded);
        return result;
    }
}
