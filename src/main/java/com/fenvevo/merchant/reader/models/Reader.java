package com.fenvevo.merchant.reader.models;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.reader.core.model.ConnectionMode;

import java.util.UUID;

/**
 * A card reader the merchant set up: its family, Bluetooth address, name and service, and how it
 * is connected. A cable Solo has no address, name or service.
 */
public class Reader {

    public enum Type {
        AIR,
        THREE_G,
        PIN_PLUS,
        PIN_PLUS_LITE,
        PIN_PLUS_CLESS,
        SOLO,
        SOLO_UL;

        /**
         * The picture shown while looking for the reader.
         */
        public int getSearchingReaderDrawableRes() {
            return R.drawable.sumup_vector_bt_reset_option_reader;
        }

        /**
         * The picture shown once the reader is connected.
         */
        public int getConnectedReaderDrawableRes() {
            return R.drawable.sumup_vector_bt_reset_option_reader;
        }

        /**
         * The family of a reader by the Bluetooth service it advertises; null when unknown.
         */
        public static Type fromServiceUUID(UUID serviceUUID) {
            if (serviceUUID == null) {
                return null;
            }
            if (com.fenvevo.reader.core.CardReaderHelper.isSoloUL(serviceUUID)) {
                return SOLO_UL;
            }
            if (com.fenvevo.reader.core.CardReaderHelper.isSolo(serviceUUID)) {
                return SOLO;
            }
            if (com.fenvevo.reader.core.CardReaderHelper.isThreeG(serviceUUID)) {
                return THREE_G;
            }
            if (com.fenvevo.reader.core.CardReaderHelper.isAirFamilyReader(serviceUUID)) {
                return AIR;
            }
            if (com.fenvevo.reader.core.CardReaderHelper.isPinPlusCless(serviceUUID)) {
                return PIN_PLUS_CLESS;
            }
            if (com.fenvevo.reader.core.CardReaderHelper.isPinPlusLite(serviceUUID)
                    || com.fenvevo.reader.core.CardReaderHelper.isPinPlusLiteV2(serviceUUID)) {
                return PIN_PLUS_LITE;
            }
            if (com.fenvevo.reader.core.CardReaderHelper.isPinPlusFamilyReader(serviceUUID)) {
                return PIN_PLUS;
            }
            return null;
        }
    }

    private final Type mType;
    private final String mAddress;
    private final String mName;
    private final UUID mServiceUUID;
    private final ConnectionMode mConnectionMode;

    public Reader(Type type, String address, String name, UUID serviceUUID, ConnectionMode connectionMode) {
        mType = type;
        mAddress = address;
        mName = name;
        mServiceUUID = serviceUUID;
        mConnectionMode = connectionMode;
    }

    public Type getType() {
        return mType;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    public UUID getServiceUUID() {
        return mServiceUUID;
    }

    public ConnectionMode getConnectionMode() {
        return mConnectionMode;
    }

    @Override
    public String toString() {
        return "Reader{" + mType + ", " + mName + ", " + mAddress + ", " + mConnectionMode + "}";
    }
}
