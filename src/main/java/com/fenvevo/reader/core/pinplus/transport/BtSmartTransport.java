/*
 * Runs a BLE link to a card reader and turns it into a byte-message transport for a
 * TransportListener. The constructor wraps the GATT stack in a BtSmartStackProtector whose
 * callbacks drive everything: connect, discover services, let the subclass pick characteristics,
 * then react to power-state notifications by waking the reader or, once it reports on, bonding if
 * needed and enabling notifications on the read characteristic. The finished descriptor write
 * marks the transport ready. Outgoing messages are encoded and written in 20-byte chunks. Incoming
 * notifications are assembled by a CacheManager and come back through onMessageComplete. One
 * atomic cleanup flag makes the instance single-use and silences every callback after teardown.
 */
package com.fenvevo.reader.core.pinplus.transport;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.android.logging.Log;
import com.fenvevo.reader.core.CardReaderHelper;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.PythiaReaderCoreLogEvent;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.pinplus.CacheManager;
import com.fenvevo.reader.core.pinplus.model.BaseMessage;
import com.fenvevo.reader.core.pinplus.model.CardReaderParseErrorException;
import com.fenvevo.reader.core.pinplus.util.BluetoothUtils;
import com.fenvevo.reader.core.pinplus.util.ChunkUtil;
import com.fenvevo.reader.core.utils.HexUtils;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base BLE transport.
 */
public abstract class BtSmartTransport implements CardReaderTransport, CacheManager.MessageCompleteListener {
    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor UUID. Writing it enables
     * notifications, and a completed write of it on the read characteristic is what marks the
     * transport ready.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG =
            "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Maximum bytes per GATT write. sendData passes it to ChunkUtil.chunk, and mChunksToSend is
     * set to the number of pieces returned.
     */
    private static final int CHUNK_SIZE = 20;
    /**
     * Compared with the first byte of each power-state notification. Either OFF value can start a
     * wake-up, and either ON value starts the power-on path.
     */
    private static final int DEVICE_POWER_STATE_OFF = 0x30;
    private static final int DEVICE_POWER_STATE_ON = 0x31;
    private static final int DEVICE_POWER_STATE_OFF_UNSECURED = 0x33;
    private static final int DEVICE_POWER_STATE_ON_UNSECURED = 0x34;
    /**
     * powerOnDevice uses 5000 ms for an Air-family reader reporting OFF_UNSECURED and 6000 ms when
     * the discovered service is PIN Lite V2 or CLESS. Every other case gets 3000 ms. If the reader
     * has not reported ON by then, the transport fails.
     */
    private static final int WAKEUP_TIMEOUT_MS = 3000;
    private static final int WAKEUP_TIMEOUT_AIR_UNSECURED_MS = 5000;
    private static final int WAKEUP_TIMEOUT_PIN_PLUS_LITE_V2_MS = 6000;

    private final TransportListener mTransportListener;
    private final Context mContext;
    private final long mStartTime;
    private final Handler mTimeoutHandler;
    /**
     * Not assigned in this class. Notifications and sendData dereference it directly, so a
     * subclass must set it before either can happen.
     */
    public CacheManager mCacheManager;
    /**
     * Set by the subclass when its service is found. The callbacks route events by equals()
     * against these fields, so an unset field simply never matches.
     */
    public BluetoothGattCharacteristic mReadCharacteristic;
    public BluetoothGattCharacteristic mWakeCharacteristic;
    public BluetoothGattCharacteristic mWriteCharacteristic;
    public BluetoothGattCharacteristic mPowerStateCharacteristic;
    public final ReaderParameters mReaderParameters;
    private RemoteConfig mRemoteConfig;

    /**
     * Only compareAndSet in cleanup writes this flag, and it is never reset. After the first
     * cleanup the instance ignores all further stack events and failures.
     */
    private AtomicBoolean mIsCleanupInProgress = new AtomicBoolean();
    private BroadcastReceiver mBluetoothBondingStateReceiver;
    /**
     * Booting is true from the first ON power state until the notification descriptor write
     * completes, and ready is true after that write. cleanBt and handleDeviceSleeping clear both
     * flags, which lets the power-on path run again.
     */
    private boolean mIsTransportBooting;
    private boolean mIsTransportReady;
    /**
     * Cleared by each sendData, so only the first NACK in reply to a message reaches the listener.
     */
    private boolean mNackReceived;
    /**
     * Number of chunk writes of the current message not yet confirmed. It reaches zero exactly
     * when the last chunk is written.
     */
    private int mChunksToSend = 0;
    /**
     * UUID of the service chosen during discovery. powerOnDevice uses it to pick the wake-up
     * timeout.
     */
    private UUID mServiceFound;
    private boolean mIsSendingHeartBeat;
    private Handler mHeartBeatHandler;

    /**
     * Writes a single zero byte to the wake characteristic. For PIN Lite and CLESS readers, each
     * completed wake write schedules the next one, which makes a repeating heartbeat until cleanBt
     * clears the handler.
     */
    private Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            mBtSmartStackProtector.addWriteCharacteristicAction(mWakeCharacteristic, new byte[]{0});
        }
    };
    /**
     * Last power-state byte. It is null before the first notification and after cleanBt.
     * onDevicePoweredOn unboxes it, so it must be set before that runs.
     */
    private Byte mPowerState;
    private BtSmartStackProtector mBtSmartStackProtector;

    /**
     * prepare() runs before connect so the subclass can configure its fields first. If connect
     * returns false, onCommunicationFailed notifies the listener before this constructor has
     * returned.
     */
    public BtSmartTransport(Context context, TransportListener transportListener,
                            ReaderParameters readerParameters,
                            RemoteConfig remoteConfig) {
        mContext = context;
        mTransportListener = transportListener;
        mReaderParameters = readerParameters;
        mTimeoutHandler = new Handler();
        mHeartBeatHandler = new Handler();
        this.mRemoteConfig = remoteConfig;
        mBtSmartStackProtector = new BtSmartStackProtector(context, new BtSmartStackProtector.Callback() {
            @Override
            public void onConnected() {
                // Every callback bails out once cleanup has begun, so late stack events cannot act
                // on torn-down state.
                if (isCleanupInProgress()) {
                    return;
                }
                onDeviceConnected();
            }

            @Override
            public void onDisconnected() {
                if (isCleanupInProgress()) {
                    return;
                }
                // Cleanup comes first and sets the flag, so any events the stack delivers during
                // teardown are dropped before the listener hears of the disconnect.
                cleanup();
                mTransportListener.onTransportDisconnected();
            }

            @Override
            public void onServicesDiscovered() {
                if (isCleanupInProgress()) {
                    return;
                }
                handleServicesDiscovered();
            }

            @Override
            public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, byte[] value) {
                // ignore
            }

            @Override
            public void onCharacteristicWritten(BluetoothGattCharacteristic characteristic, byte[] value) {
                if (isCleanupInProgress()) {
                    return;
                }
                final int chunksRemaining;
                if (characteristic.equals(mWriteCharacteristic)) {
                    // Example: a 45-byte message sent as 3 chunks counts down 2, 1, 0, and
                    // onMessageSent fires once, after the third write.
                    chunksRemaining = --mChunksToSend;
                    if (chunksRemaining == 0) {
                        mTransportListener.onMessageSent();
                    } else {
                        String.format("%s Chunks to go", chunksRemaining);
                    }
                } else if (characteristic.equals(mWakeCharacteristic)) {
                    // A completed wake write is either a heartbeat or a wake-up message. For these
                    // readers it schedules the next heartbeat in either case.
                    if (isHeartbeatRequired()) {
                        sendHeartBeat();
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
                if (isCleanupInProgress()) {
                    return;
                }
                if (characteristic.equals(mPowerStateCharacteristic)) {
                    onPowerStateRead(value);
                } else if (characteristic.equals(mReadCharacteristic)) {
                    mCacheManager.addChunk(value);
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGattDescriptor descriptor, byte[] value) {
                // ignore
            }

            @Override
            public void onDescriptorWritten(BluetoothGattDescriptor descriptor, byte[] value) {
                if (isCleanupInProgress()) {
                    return;
                }
                // Other descriptor writes are ignored. Only the notification-config write on the
                // read characteristic completes the boot sequence.
                if (descriptor.getCharacteristic().equals(mReadCharacteristic)
                        && descriptor.getUuid().equals(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG))) {
                    // Indicate that we are ready for transmission after finishing writing to read descriptor.
                    mIsTransportBooting = false;
                    mIsTransportReady = true;
                    onTransportReady();
                }
            }

            @Override
            public void onFatalError() {
                if (isCleanupInProgress()) {
                    return;
                }
                onCommunicationFailed();
            }
        }, mRemoteConfig);
        prepare();

        final HashMap<String, String> map = new HashMap<>();
        mStartTime = System.currentTimeMillis();
        final boolean success = mBtSmartStackProtector.connect(mReaderParameters.getAddress());
        if (success) {
            map.put("bt_cycle", "call_to_gatt");
            map.put("success", "true");
            CardReaderManager.getInstance().logToPythia(new PythiaReaderCoreLogEvent("BtCycle", map));
        } else {
            onCommunicationFailed();
            map.put("bt_cycle", "call_to_gatt");
            map.put("success", "false");
            CardReaderManager.getInstance().logToPythia(new PythiaReaderCoreLogEvent("BtCycle", map));
        }
    }

    private void bondDevice(BluetoothDevice device) {
        device.createBond();
    }

    /**
     * The teardown order is: unregister the bond receiver, clear state, and cancel pending
     * wake-up, bond-check and heartbeat callbacks. Then it cleans up and disconnects the stack.
     * Without the remote flag it also blocks the calling thread for 100 ms and closes the GATT.
     */
    private void cleanBt() {
        if (mBluetoothBondingStateReceiver != null) {
            mContext.unregisterReceiver(mBluetoothBondingStateReceiver);
            mBluetoothBondingStateReceiver = null;
        }
        mIsTransportReady = false;
        mIsTransportBooting = false;
        mPowerState = null;

        mTimeoutHandler.removeCallbacksAndMessages(null);
        mHeartBeatHandler.removeCallbacksAndMessages(null);

        mBtSmartStackProtector.cleanup();
        mBtSmartStackProtector.disconnect();
        if (mRemoteConfig.boolForIdentifier("proper_bt_disconnect")) {
            return;
        }
        SystemClock.sleep(100);
        mBtSmartStackProtector.close();
    }

    /**
     * Used for Solo readers that report OFF while booting or ready. Clearing both flags lets the
     * next ON notification run the power-on path again.
     */
    private void handleDeviceSleeping() {
        mTransportListener.onReaderSleeping(true);
        mIsTransportReady = false;
        mIsTransportBooting = false;
    }

    /**
     * The subclass's UUIDs are tried in order, and the first one present on the device is used. If
     * none is present, the transport fails.
     */
    private void handleServicesDiscovered() {
        final BluetoothGatt gatt = mBtSmartStackProtector.getGatt();
        for (UUID uuid : getCardReaderServiceUUUIDs()) {
            if (mBtSmartStackProtector.getGatt().getService(uuid) != null) {
                final BluetoothGattService service = gatt.getService(uuid);
                onServiceFound(service);
                return;
            }
        }
        Log.e("'Discovery failed: No card reader service found");
        onCommunicationFailed();
    }

    /**
     * Registered only when the reader is not yet bonded at the post-power-on check. Events for
     * other devices are ignored. BONDING cancels the init timeout, and BONDED reinstalls it
     * through onDeviceBonded. BONDING followed by NONE counts as failure, while BONDED followed by
     * NONE requests bonding again.
     */
    private void initBondingStateReceiver() {
        mBluetoothBondingStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                final Bundle extras = intent.getExtras();

                switch (action) {
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        final BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);

                        if (!mReaderParameters.getAddress().equals(device.getAddress())) {
                            return;
                        }

                        final int previousState = extras.getInt(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);
                        int bondState = extras.getInt(BluetoothDevice.EXTRA_BOND_STATE);

                        switch (bondState) {
                            case BluetoothDevice.BOND_BONDING:
                                mTransportListener.cancelInitTimeout();
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                onDeviceBonded();
                                break;
                            case BluetoothDevice.BOND_NONE:
                                if (previousState == BluetoothDevice.BOND_BONDING) {
                                    Log.w("Bonding failed with " + device.getName());
                                    onBondingFailed();
                                } else if (previousState == BluetoothDevice.BOND_BONDED) {
                                    bondDevice(device);
                                }
                                break;
                        }
                        break;
                    default:
                        Log.w("Unhandled action " + action);
                        break;
                }
            }
        };

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mContext.registerReceiver(mBluetoothBondingStateReceiver, intentFilter);
    }

    private boolean isCleanupInProgress() {
        if (mIsCleanupInProgress.get()) {
            return true;
        }
        return false;
    }

    private boolean isHeartbeatRequired() {
        return mReaderParameters.isPinLite() || mReaderParameters.isPinCless();
    }

    private void onBondingFailed() {
        Log.w("onBondingFailed()");
        onCommunicationFailed();
    }

    /**
     * If bonding finishes before the subclass has set the read characteristic, service discovery
     * is rerun instead of enabling notifications on a null characteristic.
     */
    private void onDeviceBonded() {
        mTransportListener.installInitTimeout();
        if (mReadCharacteristic != null) {
            onReadyToCommunicate();
        } else {
            Log.w("Bonding triggered before service discovery, triggering services discovery again");
            onDeviceConnected();
        }
    }

    private void onDeviceConnected() {
        mBtSmartStackProtector.increaseConnectionPriority();
        // Attempts to discover services after successful connection.
        mBtSmartStackProtector.discoverServices();
    }

    /**
     * Only Air-family, PIN Lite and CLESS readers reporting exactly DEVICE_POWER_STATE_ON wait
     * 2000 ms and then check bonding. ON_UNSECURED and every other reader go straight to enabling
     * notifications. Both paths first clear mTimeoutHandler, which cancels the pending wake-up
     * timeout.
     */
    private void onDevicePoweredOn() {
        // Indicate that device is no longer sleeping.
        mTransportListener.onReaderSleeping(false);

        if (isHeartbeatRequired()) {
            sendHeartBeat();
        }

        if (mPowerState.byteValue() == DEVICE_POWER_STATE_ON &&
                (CardReaderHelper.isAirFamilyReader(mReaderParameters.getReaderServiceUUID())
                        || mReaderParameters.isPinLite() || mReaderParameters.isPinCless())) {
            mTimeoutHandler.removeCallbacksAndMessages(null);
            mTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTimeoutHandler.removeCallbacksAndMessages(null);
                    // Internal builds skip the connection check and go straight to the bond check.
                    if (!CardReaderManager.getInstance().isInternalBuild() && !mBtSmartStackProtector.isConnected()) {
                        Log.w("Transport no longer connected");
                        onCommunicationFailed();
                    } else {
                        final BluetoothDevice device = mBtSmartStackProtector.getGatt().getDevice();
                        final int bondState = device.getBondState();
                        if (bondState != BluetoothDevice.BOND_BONDED) {
                            initBondingStateReceiver();
                            bondDevice(device);
                        } else {
                            onDeviceBonded();
                        }
                    }
                }
            }, 2000);
            return;
        }
        mTimeoutHandler.removeCallbacksAndMessages(null);
        onReadyToCommunicate();
    }

    /**
     * The value must hold at least one byte. OFF while idle starts a wake-up. OFF while booting or
     * ready only matters for Solo readers, which are marked sleeping. ON starts the power-on path
     * once, and repeats are ignored while booting or ready. Any other byte is ignored.
     */
    private void onPowerStateRead(byte[] characteristicValue) {
        mPowerState = characteristicValue[0];

        if (mPowerState == DEVICE_POWER_STATE_OFF || mPowerState == DEVICE_POWER_STATE_OFF_UNSECURED) {
            if (!mIsTransportReady && !mIsTransportBooting) {
                powerOnDevice();
            } else if (CardReaderHelper.isSolo(mReaderParameters.getReaderServiceUUID()) || CardReaderHelper.isSoloUL(mReaderParameters.getReaderServiceUUID())) {
                handleDeviceSleeping();
            }
        } else if (mPowerState == DEVICE_POWER_STATE_ON ||
                mPowerState == DEVICE_POWER_STATE_ON_UNSECURED) {
            if (mIsTransportReady) {
                return;
            }
            if (mIsTransportBooting) {
                return;
            }
            mIsTransportBooting = true;
            onDevicePoweredOn();
        }
    }

    private void onReadyToCommunicate() {
        setCharacteristicNotification(mReadCharacteristic, true);
    }

    private void onServiceFound(BluetoothGattService service) {
        mServiceFound = service.getUuid();
        onCardReaderServiceFound(service);
    }

    /**
     * The wake message is queued behind any pending stack actions. The timeout stays armed until
     * onDevicePoweredOn or cleanBt clears mTimeoutHandler.
     */
    private void powerOnDevice() {
        mBtSmartStackProtector.addWriteCharacteristicAction(mWakeCharacteristic, getWakeUpMessage());

        final int delay;
        if (mPowerState == DEVICE_POWER_STATE_OFF_UNSECURED && CardReaderHelper.isAirFamilyReader(mReaderParameters.getReaderServiceUUID())) {
            delay = WAKEUP_TIMEOUT_AIR_UNSECURED_MS;
        } else if (BtSmartPinPlusTransport.GMX_PIN_LITE_V2_SERVICE_UUID.equals(mServiceFound)
                || BtSmartPinPlusTransport.GMX_PIN_CLESS_SERVICE_UUID.equals(mServiceFound)) {
            delay = WAKEUP_TIMEOUT_PIN_PLUS_LITE_V2_MS;
        } else {
            delay = WAKEUP_TIMEOUT_MS;
        }

        mTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.w("Wakeup timeout reached");
                onCommunicationFailed();
            }
        }, delay);
    }

    /**
     * Each call schedules one heartbeat write 500 ms later. The next one is scheduled only when
     * that write completes.
     */
    private synchronized void sendHeartBeat() {
        if (mIsSendingHeartBeat) {
            return;
        }
        mHeartBeatHandler.postDelayed(mHeartBeatRunnable, 500);
        mIsSendingHeartBeat = false;
    }

    /**
     * Null, empty, unparseable and non-NACK messages are always forwarded. Example: if one sent
     * message gets two NACK replies, the first is forwarded and sets the flag, and the second
     * returns false.
     */
    private boolean shouldForwardMessage(byte[] decodedMessage) {
        if (decodedMessage == null || decodedMessage.length == 0) {
            return true;
        }
        final BaseMessage transportMessage;
        try {
            transportMessage = new BaseMessage(decodedMessage);
        } catch (CardReaderParseErrorException e) {
            return true;
        }

        if (!transportMessage.isNack()) {
            return true;
        } else if (!mNackReceived) {
            mNackReceived = true;
            return true;
        }
        return false;
    }

    private void throwMissingDescriptorException(BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor) {
        String exceptionMessage = "characteristic = " + characteristic + "\n";
        exceptionMessage += "descriptor = " + descriptor + "\n";
        throw new IllegalStateException("Descriptor of characteristic cannot be null:\n" + exceptionMessage);
    }

    /**
     * compareAndSet lets only the first caller run cleanBt, even when disconnect and failure
     * callbacks race.
     */
    @Override
    public void cleanup() {
        if (mIsCleanupInProgress.compareAndSet(false, true)) {
            cleanBt();
        }
    }

    @Override
    public void disconnect() {
        mBtSmartStackProtector.disconnect();
    }

    @Override
    public boolean isConnected() {
        return mBtSmartStackProtector.isConnected();
    }

    /**
     * Called when a fatal communication failure has occurred
     */
    public void onCommunicationFailed() {
        Log.e("onCommunicationFailed()");
        if (isCleanupInProgress()) {
            return;
        }
        cleanup();
        mTransportListener.onFatalTransportError();
    }

    @Override
    public void onMessageComplete(byte[] message) {
        final byte[] decodedMessage = decode(message);
        if (shouldForwardMessage(decodedMessage)) {
            mTransportListener.onReceive(decodedMessage);
        }
    }

    public void onTransportReady() {
        sendTransportReady();
    }

    @Override
    public synchronized void sendData(byte[] message) {
        if (mChunksToSend != 0) {
            Log.w("Queue not empty, clearing queue");
            mBtSmartStackProtector.clearQueue();
            mChunksToSend = 0;
        }

        mNackReceived = false;
        if (!isConnected()) {
            Log.w("Device not connected");
            onCommunicationFailed();
            return;
        }

        mCacheManager.reset();
        final byte[] encodedMessage = encodeData(message);
        final List<byte[]> chunks = ChunkUtil.chunk(encodedMessage, CHUNK_SIZE);
        mChunksToSend = chunks.size();

        for (byte[] chunkToWrite : chunks) {
            mBtSmartStackProtector.addWriteCharacteristicAction(mWriteCharacteristic, chunkToWrite);
        }
    }

    /**
     * The ready flag can be cleared between the descriptor write and this call, by sleep or
     * cleanup. That case is treated as a fatal failure rather than reporting ready.
     */
    public void sendTransportReady() {
        if (!mIsTransportReady) {
            Log.e("Transport has been disconnected while waiting for reader to wake up");
            onCommunicationFailed();
            return;
        }
        String.format("sendTransportReady() called after %s ms", System.currentTimeMillis() - mStartTime);
        mTransportListener.onTransportReady();
    }

    /**
     * Enables the notification locally through the stack, then queues a write of the config
     * descriptor, whose completion triggers onDescriptorWritten. When the characteristic, GATT or
     * descriptor is missing, internal builds throw and other builds fail the transport. The enable
     * flag only chooses the descriptor value.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (characteristic != null && mBtSmartStackProtector.getGatt() != null) {
            mBtSmartStackProtector.addCharacteristicNotificationAction(characteristic);
            final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            if (descriptor == null) {
                if (CardReaderManager.getInstance().isInternalBuild()) {
                    throwMissingDescriptorException(characteristic, descriptor);
                } else {
                    onCommunicationFailed();
                }
                return;
            }

            if (enable) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            mBtSmartStackProtector.addWriteDescriptorAction(descriptor);
        } else {
            Log.w("Characteristic can not be null");
            if (CardReaderManager.getInstance().isInternalBuild()) {
                throw new IllegalStateException("Characteristic or Gatt can not be null. characteristic = " + characteristic + ". mBtSmartStackProtector.getGatt()= " + mBtSmartStackProtector.getGatt());
            } else {
                onCommunicationFailed();
            }
        }
    }

    @Override
    public void wakeup() {
        // Uses the same path as an OFF notification: write the wake message and arm the wake-up
        // timeout.
        powerOnDevice();
    }

    /**
     * Returns the list of CardReaderServiceUUUIDs for the transport
     */
    public abstract List<UUID> getCardReaderServiceUUUIDs();

    /**
     * Configure member attributes
     */
    public abstract void prepare();

    /**
     * Called when CardReaderService is found
     */
    public abstract void onCardReaderServiceFound(BluetoothGattService cardReaderService);

    /**
     * Default codec is the identity. Subclasses may override decode and encodeData to frame reader
     * messages.
     */
    public byte[] decode(byte[] encodedData) {
        return encodedData;
    }

    public byte[] encodeData(byte[] decodedData) {
        return decodedData;
    }

    /**
     * Returns the wakeup command
     */
    public abstract byte[] getWakeUpMessage();
}
