package com.fenvevo.merchant.reader.troubleshooting.model;

import com.fenvevo.merchant.reader.R;

/**
 * The steps of the reader troubleshooting flow, in the order they are offered, each with the
 * instruction shown for it. Setup starts at READER_SELECTION, checkout at READER_NOT_FOUND; each
 * visit that does not solve the problem moves one step on (GetNextTroubleshootingStepUseCase),
 * and RESTART_BLUETOOTH is the last one.
 */
public enum TroubleshootingStep {
    READER_SELECTION(R.string.sumup_card_checkout_insert_and_turn_on_card_reader),
    READER_NOT_FOUND(R.string.sumup_reader_connecting_text),
    RESTART_READER(R.string.sumup_bt_reset_option_reader),
    RESTART_BLUETOOTH(R.string.sumup_bt_reset_option_phone);

    private final int mInstruction;

    TroubleshootingStep(int instruction) {
        mInstruction = instruction;
    }

    /**
     * String resource of the instruction for this step.
     */
    public int getInstruction() {
        return mInstruction;
    }

    public boolean isLast() {
        return ordinal() == values().length - 1;
    }
}
