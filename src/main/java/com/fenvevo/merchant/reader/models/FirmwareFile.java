package com.fenvevo.merchant.reader.models;

import org.json.JSONObject;

/**
 * Where to download one firmware file and its signature.
 */
public class FirmwareFile {

    private final String mFirmwareUrl;
    private final String mSignatureUrl;

    public FirmwareFile(String firmwareUrl, String signatureUrl) {
        mFirmwareUrl = firmwareUrl;
        mSignatureUrl = signatureUrl;
    }

    static FirmwareFile fromJson(JSONObject json) {
        return new FirmwareFile(json.optString("firmware_url", null), json.optString("signature_url", null));
    }

    public String getFirmwareUrl() {
        return mFirmwareUrl;
    }

    public String getSignatureUrl() {
        return mSignatureUrl;
    }
}
