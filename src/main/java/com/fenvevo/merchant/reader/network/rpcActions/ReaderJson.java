package com.fenvevo.merchant.reader.network.rpcActions;

import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.ReaderResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How reader data travels in the params of the payment calls.
 */
public final class ReaderJson {

    private ReaderJson() {
    }

    /**
     * Reader answers as Base64 strings, in order.
     */
    public static List<String> responses(List<ReaderResponse> readerResponses) {
        List<String> list = new ArrayList<>();
        if (readerResponses != null) {
            for (ReaderResponse response : readerResponses) {
                if (response != null) {
                    list.add(response.getBase64String());
                }
            }
        }
        return list;
    }

    public static Map<String, Object> deviceInfo(CardReaderDeviceInfo info) {
        if (info == null) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("device_name", info.getDeviceName());
        map.put("serial_number", info.getSerialNumber());
        map.put("firmware_version", info.getFirmwareVersionString());
        map.put("bluetooth_firmware_version", info.getBluetoothFirmwareVersion());
        return map;
    }
}
