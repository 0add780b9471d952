/*
 * Drives the Bluetooth troubleshooting screens by turning view callbacks and card reader events
 * into updates of BtTroubleshootingModel, calls to the active view and tracking events. The model
 * holds the flow's state: done flags, counters, slide timing and start times. onStart registers
 * with the event bus and onStop unregisters, so card reader events arrive only between them. Those
 * events are handled only while an Air reader is saved, and a device-info event ends the run as a
 * success.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import android.util.Pair;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderDeviceInfoEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.troubleshooting.model.BtResetOptionLegacy;
import com.fenvevo.merchant.reader.troubleshooting.model.BtTroubleshootingModel;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity;

import java.util.ArrayList;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BtTroubleshootingPresenter extends BtTroubleshootingContract.Presenter {

    private final ReaderConfigurationModel mReaderConfigurationModel;
    /**
     * Used here only as an input to ReaderTroubleshootingTracking.
     */
    private final ReaderPreferencesManager mReaderPreferencesManager;
    /**
     * Tells whether an Air reader is saved, which gates SOS counting and event handling; also
     * passed to tracking.
     */
    private final CardReaderHelper mCardReaderHelper;

    private final Analytics mAnalyticsTracker;
    private final ReaderObservabilityAdapterApi mObservabilityAdapter;
    /**
     * Holds every flag, counter and timestamp this presenter reads or changes; the presenter keeps
     * none itself.
     */
    private final BtTroubleshootingModel mBtTroubleshootingModel;
    private final EventBusWrapper mEventBusWrapper;

    /**
     * Nothing registers here, so no event reaches this presenter before onStart.
     */
    @Inject
    public BtTroubleshootingPresenter(
            ReaderConfigurationModel readerConfigurationModel,
            ReaderPreferencesManager readerPreferencesManager,
            CardReaderHelper cardReaderHelper,
            Analytics analyticsTracker,
            ReaderObservabilityAdapterApi observabilityAdapter,
            BtTroubleshootingModel btTroubleshootingModel,
            EventBusWrapper eventBusWrapper) {
        super();
        mReaderConfigurationModel = readerConfigurationModel;
        mReaderPreferencesManager = readerPreferencesManager;
        mCardReaderHelper = cardReaderHelper;
        mAnalyticsTracker = analyticsTracker;
        mObservabilityAdapter = observabilityAdapter;
        mBtTroubleshootingModel = btTroubleshootingModel;
        mEventBusWrapper = eventBusWrapper;
    }

    @Override
    public void onStart() {
        // Without this, onCardReaderEvent is never called.
        register();
    }

    @Override
    public void onStop() {
        unregister();
    }

    @Override
    public boolean onBackPressed(String currentFragmentTag,
            BtTroubleshootingActivity.Caller troubleshootingCaller) {
        new StringBuilder().append("onBackPressed(), getCurrentFragment().getTag() = [")
                .append(currentFragmentTag).append("]");
        boolean closeActivity = true;
        // Tags are matched as literal strings, so a renamed fragment tag falls through and closes
        // the activity. currentFragmentTag must not be null, since equals is called on it.
        if (currentFragmentTag.equals("PinPlusBtToggleFragment")) {
            // From the Bluetooth toggle screen, go back to reset home instead of closing.
            getActiveView().showBtResetHome(mBtTroubleshootingModel.hasDoneAllBtResetOptions(),
                    mBtTroubleshootingModel.wereAllBtResetDone());
            closeActivity = false;
        } else if (currentFragmentTag.equals("BtResetAirReaderFragment")) {
            // Leaving the reader reset slides counts as a drop-off and returns to home.
            onBtReaderResetAborted(troubleshootingCaller);
            closeActivity = false;
        } else if (currentFragmentTag.equals("BtResetHomeFragment")) {
            // Save the current all-done answer as wereAllBtResetDone; the activity still closes,
            // and the next home screen gets it as its second flag.
            mBtTroubleshootingModel.setWereAllBtResetDone(mBtTroubleshootingModel.hasDoneAllBtResetOptions());
        }
        return closeActivity;
    }

    @Override
    public void onHelpButtonClicked() {
        getActiveView().showBtResetHome(mBtTroubleshootingModel.hasDoneAllBtResetOptions(),
                mBtTroubleshootingModel.wereAllBtResetDone());
    }

    @Override
    public void onTroubleshootingIconClicked() {
        boolean isAirTroubleshootingEnabled = isAirTroubleshootingEnabled();
        // Counts an SOS click only when an Air reader is saved; otherwise the click changes
        // nothing.
        if (isAirTroubleshootingEnabled) {
            mBtTroubleshootingModel.increaseSosClickCount();
        }
    }

    @Override
    public void onBtTroubleshootingStarted(BtTroubleshootingActivity.Caller troubleshootingCaller,
            BtTroubleshootingActivity.Mode troubleshootingMode) {
        new StringBuilder().append("onBtTroubleshootingStarted() called with: troubleshootingCaller = [")
                .append(troubleshootingCaller).append("], troubleshootingMode = [")
                .append(troubleshootingMode).append("]");
        // Only SHORT mode stores a start time; other modes leave any earlier value in the model.
        if (troubleshootingMode == BtTroubleshootingActivity.Mode.SHORT) {
            mBtTroubleshootingModel.storeTroubleshootingStartTime();
        }
        getActiveView().showReaderNotConnected(troubleshootingCaller, troubleshootingMode);
        // Every start, in any mode, counts as one connection attempt, added after the view has
        // switched screens.
        mBtTroubleshootingModel.increaseConnectionAttemptCount();
    }

    @Override
    public void createBtResetOptionsList(boolean isTablet) {
        new StringBuilder().append("createBtResetOptionsList() called with: isTablet = [")
                .append(isTablet).append("]");
        ArrayList<Pair<BtResetOptionLegacy, Boolean>> options = new ArrayList<>();
        // Order is fixed: mobile option first, then READER. TABLET and PHONE share the phone-done
        // flag. Example: isTablet true with only the reader done gives [(TABLET, false), (READER,
        // true)].
        options.add(new Pair<>(isTablet ? BtResetOptionLegacy.TABLET : BtResetOptionLegacy.PHONE,
                mBtTroubleshootingModel.wasPhoneBtResetDone()));
        options.add(new Pair<>(BtResetOptionLegacy.READER, mBtTroubleshootingModel.wasReaderBtResetDone()));
        getActiveView().showBtResetOptions(options);
    }

    @Override
    public void onBtResetOptionSelected(BtResetOptionLegacy option) {
        new StringBuilder().append("onBtResetOptionSelected() called with: option = [")
                .append(option).append("]");
        // Switching on a null option throws NullPointerException. PHONE and TABLET lead to the
        // same instruction screen.
        switch (option) {
            case PHONE:
            case TABLET:
                getActiveView().showMobileBluetoothResetInstruction();
                break;
            case READER:
                getActiveView().showReaderBluetoothResetInstructions();
                // Air Bluetooth reset metrics are reset on every READER choice, before any slide
                // change is recorded.
                mBtTroubleshootingModel.resetAirBluetoothResetMetrics();
                break;
            default:
                mObservabilityAdapter.logException("BtResetOption not supported: " + option);
        }
    }

    @Override
    public void onBtReaderResetInstructionPageChanged(int currentIndex, int size) {
        new StringBuilder().append("onBtReaderResetInstructionPageChanged() called with: instructionPageIndex = [")
                .append(currentIndex).append("]");
        getActiveView().showNextBtReaderResetInstructionPage(currentIndex, size);
        // The model calls run in this order so time is credited to the slide being left, its index
        // enters history, and only then the timer restarts and the current index moves.
        mBtTroubleshootingModel.updateMillisecondsInLatestSlide();
        mBtTroubleshootingModel.updateSlidesHistory(currentIndex);
        mBtTroubleshootingModel.resetCurrentSlideStartTime();
        mBtTroubleshootingModel.updateCurrentSlideIndex(currentIndex);
    }

    @Override
    public void onBtReaderResetCompleted(BtTroubleshootingActivity.Caller troubleshootingCaller) {
        new StringBuilder().append("onBtReaderResetCompleted() called with: troubleshootingCaller = [")
                .append(troubleshootingCaller).append("]");
        // Marked done before the view update, so home's all-done flag already includes this reset.
        mBtTroubleshootingModel.setWasReaderBtResetDone(true);
        getActiveView().showBtResetHome(mBtTroubleshootingModel.hasDoneAllBtResetOptions(),
                mBtTroubleshootingModel.wereAllBtResetDone());
        // Tracking receives the model after the reader reset count has been increased.
        mBtTroubleshootingModel.increaseReaderBtResetCount();
        ReaderTroubleshootingTracking.trackAirBluetoothResetEvent(
                mAnalyticsTracker, mCardReaderHelper, mReaderPreferencesManager,
                mBtTroubleshootingModel,
                "completed", troubleshootingCaller);
    }

    @Override
    public void onPhoneResetCompleted() {
        // Same order as the reader path, but no tracking event is sent for phone resets.
        mBtTroubleshootingModel.setWasPhoneBtResetDone(true);
        getActiveView().showBtResetHome(mBtTroubleshootingModel.hasDoneAllBtResetOptions(),
                mBtTroubleshootingModel.wereAllBtResetDone());
        mBtTroubleshootingModel.increasePhoneBtResetCount();
    }

    @Override
    public void onTroubleshootingCompleted(String troubleshootingResult) {
        // Sends the overall troubleshooting event with the given label. Called by the view and,
        // with "success", on a device-info event.
        ReaderTroubleshootingTracking.trackReaderTroubleshootingEvent(
                mAnalyticsTracker, mCardReaderHelper, mReaderPreferencesManager,
                mBtTroubleshootingModel,
                troubleshootingResult);
    }

    @Override
    public void resetTroubleshootingOptionsState() {
        // Clears the three done flags only; counters and metrics stay as they are.
        mBtTroubleshootingModel.setWereAllBtResetDone(false);
        mBtTroubleshootingModel.setWasPhoneBtResetDone(false);
        mBtTroubleshootingModel.setWasReaderBtResetDone(false);
    }

    @Override
    public void resetReaderTroubleshootingMetrics() {
        mBtTroubleshootingModel.resetReaderTroubleshootingMetrics();
    }

    private boolean isAirTroubleshootingEnabled() {
        return mCardReaderHelper.isAirReaderSaved();
    }

    private void register() {
        mEventBusWrapper.register(this);
    }

    private void unregister() {
        // The IllegalArgumentException catch makes onStop without a matching onStart harmless.
        try {
            mEventBusWrapper.unregister(this);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    /**
     * Unlike completion, leaves the reader-done flag and count unchanged; it only returns home and
     * tracks "drop_off".
     */
    private void onBtReaderResetAborted(BtTroubleshootingActivity.Caller troubleshootingCaller) {
        new StringBuilder().append("onBtReaderResetAborted() called with: troubleshootingCaller = [")
                .append(troubleshootingCaller).append("]");
        getActiveView().showBtResetHome(mBtTroubleshootingModel.hasDoneAllBtResetOptions(),
                mBtTroubleshootingModel.wereAllBtResetDone());
        ReaderTroubleshootingTracking.trackAirBluetoothResetEvent(
                mAnalyticsTracker, mCardReaderHelper, mReaderPreferencesManager,
                mBtTroubleshootingModel,
                "drop_off", troubleshootingCaller);
    }

    /**
     * Delivered on the main thread. Ignored unless an Air reader is saved, and event types other
     * than not-found and device-info do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderEvent(CardReaderEvent event) {
        new StringBuilder().append("Event received ").append(event);
        boolean isAirTroubleshootingEnabled = isAirTroubleshootingEnabled();

        if (!isAirTroubleshootingEnabled) {
            return;
        }

        if (event instanceof CardReaderNotFoundEvent) {
            onDeviceNotFound();
        } else if (event instanceof CardReaderDeviceInfoEvent) {
            handleCardReaderDeviceInfoEvent();
        }
    }

    private void handleCardReaderDeviceInfoEvent() {
        // Each device-info event sends its own "success" troubleshooting event.
        onTroubleshootingCompleted("success");
    }

    private void onDeviceNotFound() {
        // Only increases a counter in the model; the view is not changed.
        mBtTroubleshootingModel.increaseReaderNotFoundEventCount();
    }
}
