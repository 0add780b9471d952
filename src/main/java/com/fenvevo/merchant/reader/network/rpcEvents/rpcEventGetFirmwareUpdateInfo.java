package com.fenvevo.merchant.reader.network.rpcEvents;

import com.fenvevo.merchant.reader.models.FirmwareInfo;

import org.json.JSONObject;

/**
 * Answer to the firmware check: up to date, or the files of the update.
 */
public class rpcEventGetFirmwareUpdateInfo extends rpcEvent {

    private FirmwareInfo mFirmwareInfo;

    @Override
    protected void parseResult(JSONObject result) {
        JSONObject firmware = result.optJSONObject("firmware");
        mFirmwareInfo = FirmwareInfo.fromJson(firmware != null ? firmware : result);
    }

    public FirmwareInfo getFirmwareInfo() {
        return mFirmwareInfo;
    }
}
