package com.fenvevo.merchant.reader.troubleshooting.usecase;

import androidx.annotation.NonNull;

import com.fenvevo.merchant.reader.troubleshooting.model.TroubleshootingStep;

import javax.inject.Inject;

/**
 * The step that follows an unfinished troubleshooting step. The last step is kept.
 */
public class GetNextTroubleshootingStepUseCase {

    @Inject
    public GetNextTroubleshootingStepUseCase() {
    }

    @NonNull
    public TroubleshootingStep invoke(@NonNull TroubleshootingStep current) {
        if (current.isLast()) {
            return current;
        }
        return TroubleshootingStep.values()[current.ordinal() + 1];
    }
}
