/*
 * Turns the counters and timings held in BtTroubleshootingModel into analytics events sent through
 * Analytics. Each public method builds a Bundle of string parameters. One sends the air Bluetooth
 * reset event with per-slide times, slide history and caller. The other sends the overall
 * troubleshooting result with reset, connection attempt, SOS click and reader-not-found counts.
 * Both finish in trackEvent, which adds the reader model name and the saved main software version
 * before sending.
 */
package com.fenvevo.merchant.reader.troubleshooting;

import android.os.Bundle;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.troubleshooting.model.BtTroubleshootingModel;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity;

public class ReaderTroubleshootingTracking {

    /**
     * Event names and result values are public so callers can pass the same strings as the result
     * argument that trackReaderTroubleshootingEvent compares against.
     */
    public static final String EVENT_AIR_BLUETOOTH_RESET = "air_bluetooth_reset";
    public static final String EVENT_READER_TROUBLESHOOTING = "reader_troubleshooting";
    public static final String VALUE_CLOSE_CHECKOUT = "close_checkout";
    public static final String VALUE_COMPLETED = "completed";
    public static final String VALUE_DROP_OFF = "drop_off";
    public static final String VALUE_SETUP_NEW_READER = "setup_new_reader";
    public static final String VALUE_SUCCESS = "success";
    /**
     * Parameter keys are private because only this class writes them into bundles.
     */
    private static final String PARAM_CONNECTION_ATTEMPT_COUNT = "connection_attempt_count";
    private static final String PARAM_LAST_ACTION = "last_action";
    private static final String PARAM_MAIN_SOFTWARE_VERSION = "main_sv";
    private static final String PARAM_MILLISECONDS_IN_FIRST_SLIDE = "milliseconds_in_first_slide";
    private static final String PARAM_MILLISECONDS_IN_SECOND_SLIDE = "milliseconds_in_second_slide";
    private static final String PARAM_MILLISECONDS_IN_THIRD_SLIDE = "milliseconds_in_third_slide";
    private static final String PARAM_PHONE_BT_RESET_COUNT = "phone_bt_reset_count";
    private static final String PARAM_READER = "reader";
    private static final String PARAM_READER_BT_RESET_COUNT = "reader_bt_reset_count";
    private static final String PARAM_READER_NOT_FOUND_EVENT_COUNT = "reader_not_found_event_count";
    private static final String PARAM_RESULT = "result";
    private static final String PARAM_SLIDES_HISTORY = "slides_history";
    private static final String PARAM_SOS_CLICK_COUNT = "sos_click_count";
    private static final String PARAM_TROUBLESHOOTING_CALLER = "troubleshooting_caller";
    private static final String PARAM_TROUBLESHOOTING_DURATION = "duration_in_milliseconds";

    public static void trackAirBluetoothResetEvent(Analytics analyticsTracker,
                                                   CardReaderHelper cardReaderHelper,
                                                   ReaderPreferencesManager readerPreferencesManager,
                                                   BtTroubleshootingModel model,
                                                   String lastAction,
                                                   BtTroubleshootingActivity.Caller caller) {
        // Must run before the slide times are read. It adds the time spent on the current slide
        // since that slide started, so the slide on screen when the event fires is counted. It
        // requires resetAirBluetoothResetMetrics to have run first, because that call creates the
        // time array.
        model.updateMillisecondsInLatestSlide();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_LAST_ACTION, lastAction);
        bundle.putString(PARAM_SLIDES_HISTORY, String.valueOf(model.getSlidesHistory()));
        // Indexes 0 to 2 cover the whole three-element array that resetAirBluetoothResetMetrics
        // creates.
        bundle.putString(PARAM_MILLISECONDS_IN_FIRST_SLIDE, String.valueOf(model.getMillisecondsInSlide(0)));
        bundle.putString(PARAM_MILLISECONDS_IN_SECOND_SLIDE, String.valueOf(model.getMillisecondsInSlide(1)));
        bundle.putString(PARAM_MILLISECONDS_IN_THIRD_SLIDE, String.valueOf(model.getMillisecondsInSlide(2)));
        // String.valueOf turns a null caller into the text "null" instead of throwing.
        bundle.putString(PARAM_TROUBLESHOOTING_CALLER, String.valueOf(caller));
        trackEvent(analyticsTracker, cardReaderHelper, readerPreferencesManager, bundle, EVENT_AIR_BLUETOOTH_RESET);
    }

    /**
     * Shared final step of both events. It adds the reader fields to the caller's bundle, changing
     * that bundle, and sends it under eventName. Because it runs last, these two keys appear in
     * every event.
     */
    private static void trackEvent(Analytics analyticsTracker, CardReaderHelper cardReaderHelper, ReaderPreferencesManager readerPreferencesManager, Bundle bundle, String eventName) {
        bundle.putString(PARAM_READER, cardReaderHelper.getReaderModelName());
        String mainSoftwareVersion = readerPreferencesManager.getSavedReaderMainSoftwareVersion();
        bundle.putString(PARAM_MAIN_SOFTWARE_VERSION, mainSoftwareVersion);
        new StringBuilder().append("trackEvent() - ").append(eventName).append(" - ").append(bundle);
        analyticsTracker.trackEvent(eventName, bundle);
    }

    public static void trackReaderTroubleshootingEvent(Analytics analyticsTracker,
                                                       CardReaderHelper cardReaderHelper,
                                                       ReaderPreferencesManager readerPreferencesManager,
                                                       BtTroubleshootingModel model,
                                                       String result) {
        // Skips reporting when the result is success or close_checkout but no connection attempt
        // was counted. For example, "success" with an attempt count of 0 sends nothing, while a
        // count of 1 sends the event. Other results, such as drop_off, are always sent. result
        // must be non-null because equals is called on it.
        if ((result.equals(VALUE_SUCCESS) || result.equals(VALUE_CLOSE_CHECKOUT))
                && model.getConnectionAttemptCount() == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_RESULT, result);
        bundle.putString(PARAM_PHONE_BT_RESET_COUNT, String.valueOf(model.getPhoneBtResetCount()));
        bundle.putString(PARAM_READER_BT_RESET_COUNT, String.valueOf(model.getReaderBtResetCount()));
        bundle.putString(PARAM_CONNECTION_ATTEMPT_COUNT, String.valueOf(model.getConnectionAttemptCount()));
        bundle.putString(PARAM_SOS_CLICK_COUNT, String.valueOf(model.getSosClickCount()));
        bundle.putString(PARAM_READER_NOT_FOUND_EVENT_COUNT, String.valueOf(model.getReaderNotFoundEventCount()));
        // Measured from storeTroubleshootingStartTime to now. If that method was never called, the
        // start is 0 and the value equals the time elapsed since boot.
        bundle.putString(PARAM_TROUBLESHOOTING_DURATION, String.valueOf(model.getTroubleshootingDuration()));
        trackEvent(analyticsTracker, cardReaderHelper, readerPreferencesManager, bundle, EVENT_READER_TROUBLESHOOTING);
    }
}
