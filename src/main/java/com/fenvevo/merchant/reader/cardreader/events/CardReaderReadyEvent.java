/*
 * Wraps the reader device that became ready. getDevice logs that device's info before returning
 * it, or logs an error when the device is null.
 */
package com.fenvevo.merchant.reader.cardreader.events;

import com.fenvevo.android.logging.Log;
import com.fenvevo.reader.core.Devices.CardReaderDevice;

public class CardReaderReadyEvent extends CardReaderEvent {

    public final CardReaderDevice mDevice;

    public CardReaderReadyEvent(CardReaderDevice device) {
        mDevice = device;
    }

    public CardReaderDevice getDevice() {
        if (mDevice != null) {
            Log.v("Device ready: \n" + mDevice.getDeviceInfo());
        } else {
            Log.e("No device connected");
        }
        return mDevice;
    }

}
