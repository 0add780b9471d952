package com.fenvevo.merchant.reader.network.rpcActions;

import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEventGetFirmwareUpdateInfo;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;

/**
 * Asks the firmware server whether the connected reader's firmware is current.
 */
public class rpcActionGetFirmwareUpdateInfo extends rpcAction {

    public static final String METHOD = "get_firmware_update_info";

    public rpcActionGetFirmwareUpdateInfo(CardReaderDeviceInfo deviceInfo) {
        super(METHOD);
        putParam("reader", ReaderJson.deviceInfo(deviceInfo));
    }

    @Override
    public rpcEvent createEvent() {
        return new rpcEventGetFirmwareUpdateInfo();
    }
}
