/*
 * Derives facts about the saved card reader for connection, reporting and feature decisions. Most
 * answers come from ReaderPreferencesManager values: the saved reader type, the saved service
 * UUID, the stored connection-type string compared with ConnectionMode names, and the serial
 * number prefix. getConnectionMode instead asks SoloUsbIdentifier about the current USB situation.
 * Missing data is answered with a default such as false, "unknown" or BLUETOOTH_SMART, and some
 * checks also report it through logException instead of throwing. isSoloReaderSavedWithUsbSelected
 * and isWakeOnBtReader read part of their data from a ReaderPreferencesManager argument rather
 * than the injected one.
 */
package com.fenvevo.merchant.reader.helpers;

import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.Reader;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.model.ReaderType;

import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Answers questions about the saved reader from ReaderPreferencesManager values. Model and family
 * checks delegate to com.fenvevo.reader.core.CardReaderHelper, which shares this simple name, hence
 * the fully qualified calls.
 */
@Singleton
public class CardReaderHelper {
    /**
     * Values returned by getConnectionTypeForReporting.
     */
    private static final String TYPE_BTLE = "btle";
    private static final String TYPE_USB = "usb";
    private static final String TYPE_UNKNOWN = "unknown-type";

    private final ReaderPreferencesManager mReaderPreferencesManager;

    private final ReaderObservabilityAdapterApi mObservabilityAdapter;
    private final SoloUsbIdentifier mSoloUsbIdentifier;

    @Inject
    public CardReaderHelper(SoloUsbIdentifier soloUsbIdentifier,
                     ReaderPreferencesManager readerPreferencesManager,
                     ReaderObservabilityAdapterApi observabilityAdapter) {
        this.mSoloUsbIdentifier = soloUsbIdentifier;
        this.mReaderPreferencesManager = readerPreferencesManager;
        this.mObservabilityAdapter = observabilityAdapter;
    }

    /**
     * Serials starting with 108 or 109 count as Air V4 whatever the UUID says; for example,
     * "1091234567" is V4, while "1101234567" is not (it is V5).
     */
    private boolean isAirV4SerialNumber() {
        boolean isAirV4SerialNumber = false;
        if (mReaderPreferencesManager.getDeviceSerialNumber().startsWith("108") ||
           mReaderPreferencesManager.getDeviceSerialNumber().startsWith("109")) {
            isAirV4SerialNumber = true;
        }
        return isAirV4SerialNumber;
    }

    /**
     * The 110 and 111 prefixes count as V5; only isAirV4OrV5ReaderSaved uses this check.
     */
    private boolean isAirV5SerialNumber() {
        boolean isAirV5SerialNumber = false;
        if (mReaderPreferencesManager.getDeviceSerialNumber().startsWith("110") ||
            mReaderPreferencesManager.getDeviceSerialNumber().startsWith("111")) {
            isAirV5SerialNumber = true;
        }
        return isAirV5SerialNumber;
    }

    /**
     * Depends only on whether SoloUsbIdentifier says a USB connection is possible now, not on the
     * saved preference; every other case gives BLUETOOTH_SMART.
     */
    public ConnectionMode getConnectionMode() {
        boolean isReadyForUsbConnection = mSoloUsbIdentifier.isEligibleToConnect();

        ConnectionMode connectionMode;
        if (isReadyForUsbConnection) {
            connectionMode = ConnectionMode.CABLE;
        } else {
            connectionMode = ConnectionMode.BLUETOOTH_SMART;
        }
        return connectionMode;
    }

    /**
     * The checks run in order. A null stored type returns "unknown-type" at once and is logged. A
     * Solo saved with CABLE gives "usb", and a stored BLUETOOTH_SMART name gives "btle". Anything
     * else, for example an Air stored with "CABLE", is logged and reported as "unknown-type".
     */
    public String getConnectionTypeForReporting() {
        String readerTypeString = TYPE_UNKNOWN;
        String connectionType = mReaderPreferencesManager.getConnectionType();
        if (connectionType == null) {
            String exceptionMsg = "Connection type is null - returning unknown type";
            mObservabilityAdapter.logException(exceptionMsg);
            return readerTypeString;
        }
        if (isSoloSavedWithCableInterface()) {
            readerTypeString = TYPE_USB;
        } else if (connectionType.equals(ConnectionMode.BLUETOOTH_SMART.name())) {
            readerTypeString = TYPE_BTLE;
        } else {
            String exceptionMsg = "Cannot determine connection type for reporting - returning unknown type";
            mObservabilityAdapter.logException(exceptionMsg);
        }
        return readerTypeString;
    }

    /**
     * Only the exact string "CABLE" gives CABLE; null, "BLUETOOTH_SMART" or any other stored value
     * gives BLUETOOTH_SMART.
     */
    public ConnectionMode getLastSavedConnectionMode() {
        final boolean isConnectionTypeNotNull = mReaderPreferencesManager.getConnectionType() != null;
        final boolean isCable = Objects.equals(mReaderPreferencesManager.getConnectionType(), ConnectionMode.CABLE.name());

        ConnectionMode lastSavedConnectionType;
        if (isConnectionTypeNotNull && isCable) {
            lastSavedConnectionType = ConnectionMode.CABLE;
        } else {
            lastSavedConnectionType = ConnectionMode.BLUETOOTH_SMART;
        }
        return lastSavedConnectionType;
    }

    /**
     * @return the model name (String) of the saved reader, e.g. "air v4", "solo", "solo_ul" etc.
     */
    public String getReaderModelName() {
        UUID readerUUID = mReaderPreferencesManager.getSavedReaderServiceUUID();
        String readerName = "unknown";

        // The first matching branch wins, so the order of the UUID checks decides the name. Air
        // and Air V3 UUIDs become "air v4" when the serial starts with 108 or 109; for example, an
        // Air V3 UUID with serial "1085..." gives "air v4". Any reader saved as SOLO with CABLE is
        // named "solo" whatever its UUID, and with no match the name stays "unknown".
        if (com.fenvevo.reader.core.CardReaderHelper.isAir(readerUUID)) {
            if (isAirV4SerialNumber()) {
                readerName = "air v4";
            } else {
                readerName = "air";
            }
        } else if (com.fenvevo.reader.core.CardReaderHelper.isAirV3(readerUUID)) {
            if (isAirV4SerialNumber()) {
                readerName = "air v4";
            } else {
                readerName = "air v3";
            }
        } else if (com.fenvevo.reader.core.CardReaderHelper.isAirV4(readerUUID)) {
            readerName = "air v4";
        } else if (com.fenvevo.reader.core.CardReaderHelper.isAirLite(readerUUID)) {
            readerName = "air lite";
        } else if (com.fenvevo.reader.core.CardReaderHelper.isAirLiteV2(readerUUID)) {
            readerName = "air lite v2";
        } else if (com.fenvevo.reader.core.CardReaderHelper.isThreeG(readerUUID)) {
            readerName = "3g";
        } else if (com.fenvevo.reader.core.CardReaderHelper.isPinPlus(readerUUID)) {
            readerName = "pin+";
        } else if (com.fenvevo.reader.core.CardReaderHelper.isPinPlusLite(readerUUID)) {
            readerName = "pin+ lite";
        } else if (com.fenvevo.reader.core.CardReaderHelper.isPinPlusLiteV2(readerUUID)) {
            readerName = "pin+ lite v2";
        } else if (com.fenvevo.reader.core.CardReaderHelper.isPinPlusCless(readerUUID)) {
            readerName = "pin+ cless";
        } else if (com.fenvevo.reader.core.CardReaderHelper.isSolo(readerUUID) || isSoloSavedWithCableInterface()) {
            // isSolo may return false when the Solo is used via cable
            readerName = "solo";
        } else if (com.fenvevo.reader.core.CardReaderHelper.isSoloUL(readerUUID)) {
            readerName = "solo_ul";
        }
        return readerName;
    }

    /**
     * Retrieves the reader serial-suffix from the reader serial
     *
     * @param deviceSerial The serial of the reader
     * @return The serial suffix, or null if the serial is null or empty
     */
    public String getSerialSuffix(String deviceSerial) {
        String serialSuffix = null;
        if (deviceSerial != null && !deviceSerial.isEmpty()) {
            serialSuffix = com.fenvevo.reader.core.CardReaderHelper.getSerialSuffix(deviceSerial);
        }
        return serialSuffix;
    }

    /**
     * Decided by the core isAirFamilyReader check on the saved service UUID, not by the saved
     * reader type.
     */
    public boolean isAirOrSoloOr3gFamilyReaderSaved() {
        return com.fenvevo.reader.core.CardReaderHelper.isAirFamilyReader(mReaderPreferencesManager.getSavedReaderServiceUUID());
    }

    /**
     * Uses the saved reader type, so it can differ from the UUID-based family checks if the two
     * stored values diverge.
     */
    public boolean isAirReaderSaved() {
        return mReaderPreferencesManager.getSavedReaderType() == Reader.Type.AIR;
    }

    /**
     * Returns if an Air V4 or V5 reader is saved.
     *
     * @return true if Air V4 or V5 reader is saved otherwise false.
     */
    public boolean isAirV4OrV5ReaderSaved() {
        // Needs both type AIR and a serial prefix from 108 to 111; for example, type AIR with
        // serial "1112..." is true, while type SOLO with the same serial is false.
        return isAirReaderSaved() && (isAirV4SerialNumber() || isAirV5SerialNumber());
    }

    /**
     * True for any saved UUID in the Air or PIN+ families; the PIN+ part gives the same answer as
     * isPinPlusFamilyReaderSaved.
     */
    public boolean isBluetoothReaderSelected() {
        return isAirOrSoloOr3gFamilyReaderSaved() || isPinPlusBtSmartSelected();
    }

    public boolean isPinPlusBtSmartSelected() {
        return isPinPlusFamilyReaderSaved();
    }

    public boolean isPinPlusClessReaderSaved() {
        return mReaderPreferencesManager.getSavedReaderType() == Reader.Type.PIN_PLUS_CLESS;
    }

    public boolean isPinPlusFamilyReaderSaved() {
        return com.fenvevo.reader.core.CardReaderHelper.isPinPlusFamilyReader(mReaderPreferencesManager.getSavedReaderServiceUUID());
    }

    public boolean isPinPlusLiteReaderSaved() {
        return mReaderPreferencesManager.getSavedReaderType() == Reader.Type.PIN_PLUS_LITE;
    }

    public boolean isSoloFamilyReaderSaved() {
        // Both SOLO and SOLO_UL count.
        return mReaderPreferencesManager.getSavedReaderType() == Reader.Type.SOLO_UL || mReaderPreferencesManager.getSavedReaderType() == Reader.Type.SOLO;
    }

    public boolean isSoloLiteReaderSaved() {
        return mReaderPreferencesManager.getSavedReaderType() == Reader.Type.SOLO_UL;
    }

    public boolean isSoloReaderSaved() {
        return mReaderPreferencesManager.getSavedReaderType() == Reader.Type.SOLO;
    }

    public boolean isSoloReaderSavedWithBLESelected() {
        // Because of short-circuit order, the connection type is read only when a Solo is saved,
        // and it must equal "BLUETOOTH_SMART" exactly.
        return this.isSoloReaderSaved() && mReaderPreferencesManager.getConnectionType().equals(ConnectionMode.BLUETOOTH_SMART.name());
    }

    /**
     * Reads the connection type from the passed manager but the reader type from the injected one;
     * a null connection type is logged and gives false before the reader type is checked.
     */
    public boolean isSoloReaderSavedWithUsbSelected(ReaderPreferencesManager readerPreferencesManager) {
        boolean isSoloReaderSavedWithUsbSelected = false;
        String connectionType = readerPreferencesManager.getConnectionType();
        if (connectionType == null) {
            String exceptionMsg = "Connection type is null - returning false";
            mObservabilityAdapter.logException(exceptionMsg);
            return isSoloReaderSavedWithUsbSelected;
        }
        if (this.isSoloReaderSaved() && readerPreferencesManager.getConnectionType().equals(ConnectionMode.CABLE.name())) {
            isSoloReaderSavedWithUsbSelected = true;
        }
        return isSoloReaderSavedWithUsbSelected;
    }

    /**
     * A missing reader type or connection type is logged with both values and gives false.
     * Otherwise the result is true only for type SOLO with "CABLE", so SOLO_UL over cable is
     * false.
     */
    public boolean isSoloSavedWithCableInterface() {
        final Reader.Type savedReaderType = mReaderPreferencesManager.getSavedReaderType();
        final String connectionType = mReaderPreferencesManager.getConnectionType();
        if (Objects.isNull(savedReaderType) || Objects.isNull(connectionType)) {
            mObservabilityAdapter.logException("isSoloSavedWithCableInterface: Reader type " +
                    "or connection type is null, readerType = " + savedReaderType  + ", connectionType = " + connectionType);
            return false;
        }
        return connectionType.equals(ConnectionMode.CABLE.name())
                && savedReaderType.equals(Reader.Type.SOLO);
    }

    /**
     * Reads from the given configuration model rather than preferences; a null selected type gives
     * false.
     */
    public boolean isStoneReaderSelected(ReaderConfigurationModel readerConfigurationModel) {
        ReaderType readerType = readerConfigurationModel.getSelectedReaderType();
        if (readerType == null) {
            return false;
        }
        return (readerType == ReaderType.PAX_STONE_READER);
    }

    /**
     * Any non-null saved reader type counts, whatever the model.
     */
    public boolean isSumUpReaderSaved() {
        return (mReaderPreferencesManager.getSavedReaderType() != null);
    }

    public boolean isThreeGReaderSaved() {
        return mReaderPreferencesManager.getSavedReaderType() == Reader.Type.THREE_G;
    }

    /**
     * Verifies if the saved reader supports BT wake.
     *
     * @return True if reader selected supports BT wake, otherwise False
     */
    public boolean isWakeOnBtReader(ReaderPreferencesManager readerPreferencesManager) {
        // The Air/Solo/3G family check runs first and wins; for that family the answer is whether
        // getConnectionMode, which asks SoloUsbIdentifier, is BLUETOOTH_SMART. For the PIN+
        // family, the Wuble or CSR flag of the passed manager decides. Readers in neither family
        // give false.
        boolean btConnectedStatus = false;
        final boolean isAirOrSoloOr3GReader = isAirOrSoloOr3gFamilyReaderSaved();
        final boolean isPinPlusReader = isPinPlusFamilyReaderSaved();

        if (isAirOrSoloOr3GReader) {
            btConnectedStatus = (this.getConnectionMode() == ConnectionMode.BLUETOOTH_SMART);

        } else if (isPinPlusReader) {
            btConnectedStatus = (readerPreferencesManager.isSavedReaderPinPlusWuble() || readerPreferencesManager.isSavedReaderPinPlusCSR());
        }
        return btConnectedStatus;
    }
}
