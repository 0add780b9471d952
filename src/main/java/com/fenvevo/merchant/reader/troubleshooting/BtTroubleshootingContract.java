/*
 * Pairs a passive View with a Presenter for the Bluetooth troubleshooting flow. The presenter
 * receives lifecycle calls, back presses, taps and slide changes, updates the troubleshooting
 * state and tells the view which screen to show. The view only renders what it is told: the reset
 * options list, the reset home screen with its two completion flags, reader reset instruction
 * slides, phone instructions or a reader-not-connected screen. BtTroubleshootingActivity's Caller
 * and Mode pass through both sides, so each screen and tracking event knows who opened the flow
 * and how.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import android.util.Pair;

import com.fenvevo.merchant.mvp.base.BasePresenter;
import com.fenvevo.merchant.mvp.base.BaseView;
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOptionLegacy;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity;

import java.util.List;

public interface BtTroubleshootingContract {

    interface View extends BaseView {

        /**
         * Each pair is an option and whether that reset is done, the same shape
         * BtResetOptionAdapterLegacy displays.
         */
        void showBtResetOptions(List<Pair<BtResetOptionLegacy, Boolean>> options);

        /**
         * The first flag is the current all-done answer. The second is the value saved when the
         * home screen was last left, or cleared by resetTroubleshootingOptionsState.
         */
        void showBtResetHome(boolean hasDoneAllBtResetOptions, boolean wereAllBtResetDone);

        /**
         * slideIndex is the page now shown and slidesCount the total, passed straight from
         * onBtReaderResetInstructionPageChanged.
         */
        void showNextBtReaderResetInstructionPage(int slideIndex, int slidesCount);

        void showReaderBluetoothResetInstructions();

        void showMobileBluetoothResetInstruction();

        void showReaderNotConnected(BtTroubleshootingActivity.Caller troubleshootingCaller,
                BtTroubleshootingActivity.Mode troubleshootingMode);
    }

    abstract class Presenter extends BasePresenter<View> {

        public abstract void onStart();

        public abstract void onStop();

        /**
         * True means the activity should close. For tags it turns into a screen change, the
         * implementation returns false.
         */
        public abstract boolean onBackPressed(String currentFragmentTag,
                BtTroubleshootingActivity.Caller troubleshootingCaller);

        public abstract void onHelpButtonClicked();

        public abstract void onTroubleshootingIconClicked();

        /**
         * Shows the reader-not-connected screen and counts a connection attempt. SHORT mode also
         * records a start time.
         */
        public abstract void onBtTroubleshootingStarted(
                BtTroubleshootingActivity.Caller troubleshootingCaller,
                BtTroubleshootingActivity.Mode troubleshootingMode);

        public abstract void createBtResetOptionsList(boolean isTablet);

        public abstract void onBtResetOptionSelected(BtResetOptionLegacy option);

        public abstract void onBtReaderResetInstructionPageChanged(int position, int totalCount);

        public abstract void onBtReaderResetCompleted(BtTroubleshootingActivity.Caller caller);

        public abstract void onPhoneResetCompleted();

        /**
         * The result is a label forwarded to tracking, such as "success" when the reader sends
         * device info.
         */
        public abstract void onTroubleshootingCompleted(String troubleshootingResult);

        public abstract void resetTroubleshootingOptionsState();

        public abstract void resetReaderTroubleshootingMetrics();
    }
}
