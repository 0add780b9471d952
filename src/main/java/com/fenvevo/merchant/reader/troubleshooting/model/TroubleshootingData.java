package com.fenvevo.merchant.reader.troubleshooting.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * What ReaderTroubleshootingActivity needs to show one step: the step, who called, and the reader
 * (null while no reader has been picked).
 */
public class TroubleshootingData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final TroubleshootingStep mStep;
    private final TroubleshootingCaller mCaller;
    private final TroubleshootedReader mReader;

    public TroubleshootingData(@NonNull TroubleshootingStep step,
                               @NonNull TroubleshootingCaller caller,
                               @Nullable TroubleshootedReader reader) {
        mStep = step;
        mCaller = caller;
        mReader = reader;
    }

    @NonNull
    public TroubleshootingStep getStep() {
        return mStep;
    }

    @NonNull
    public TroubleshootingCaller getCaller() {
        return mCaller;
    }

    @Nullable
    public TroubleshootedReader getReader() {
        return mReader;
    }

    @Override
    public String toString() {
        return "TroubleshootingData{" + mStep + ", " + mCaller + ", " + mReader + "}";
    }
}
