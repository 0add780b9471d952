package com.fenvevo.reader.core.pinplus.transport;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.android.logging.Log;

import java.util.LinkedList;

/**
 * Guards the Android GATT stack, which accepts one operation at a time: writes, notification
 * switches and descriptor writes are queued and run one after the other, each waiting for its
 * callback. GATT callbacks are handed to the Callback on the main thread.
 */
@SuppressLint("MissingPermission")
public class BtSmartStackProtector {

	public interface Callback {
		void onConnected();

		void onDisconnected();

		void onServicesDiscovered();

		void onCharacteristicRead(BluetoothGattCharacteristic characteristic, byte[] value);

		void onCharacteristicWritten(BluetoothGattCharacteristic characteristic, byte[] value);

		void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value);

		void onDescriptorRead(BluetoothGattDescriptor descriptor, byte[] value);

		void onDescriptorWritten(BluetoothGattDescriptor descriptor, byte[] value);

		void onFatalError();
	}

	private interface Action {
		/** @return true when the action waits for a GATT callback */
		boolean run(BluetoothGatt gatt);
	}

	private final Context mContext;
	private final Callback mCallback;
	private final RemoteConfig mRemoteConfig;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final LinkedList<Action> mQueue = new LinkedList<>();
	private BluetoothGatt mGatt;
	private boolean mActionRunning;
	private volatile boolean mConnected;
	private volatile boolean mCleanedUp;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
			post(new Runnable() {
				@Override
				public void run() {
					if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
						mConnected = true;
						mCallback.onConnected();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						boolean wasConnected = mConnected;
						mConnected = false;
						clearQueue();
						if (wasConnected) {
							mCallback.onDisconnected();
						} else {
							mCallback.onFatalError();
						}
					} else if (status != BluetoothGatt.GATT_SUCCESS) {
						mCallback.onFatalError();
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
			post(new Runnable() {
				@Override
				public void run() {
					if (status == BluetoothGatt.GATT_SUCCESS) {
						mCallback.onServicesDiscovered();
					} else {
						mCallback.onFatalError();
					}
				}
			});
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
			final byte[] value = characteristic.getValue();
			post(new Runnable() {
				@Override
				public void run() {
					mCallback.onCharacteristicRead(characteristic, value);
					actionDone();
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			final byte[] value = characteristic.getValue();
			post(new Runnable() {
				@Override
				public void run() {
					if (status != BluetoothGatt.GATT_SUCCESS) {
						Log.w("Characteristic write failed: " + status);
						clearQueue();
						mCallback.onFatalError();
						return;
					}
					mCallback.onCharacteristicWritten(characteristic, value);
					actionDone();
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			final byte[] value = characteristic.getValue();
			post(new Runnable() {
				@Override
				public void run() {
					mCallback.onCharacteristicChanged(characteristic, value);
				}
			});
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
			final byte[] value = descriptor.getValue();
			post(new Runnable() {
				@Override
				public void run() {
					mCallback.onDescriptorRead(descriptor, value);
					actionDone();
				}
			});
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
			final byte[] value = descriptor.getValue();
			post(new Runnable() {
				@Override
				public void run() {
					if (status != BluetoothGatt.GATT_SUCCESS) {
						Log.w("Descriptor write failed: " + status);
						clearQueue();
						mCallback.onFatalError();
						return;
					}
					mCallback.onDescriptorWritten(descriptor, value);
					actionDone();
				}
			});
		}
	};

	public BtSmartStackProtector(Context context, Callback callback, RemoteConfig remoteConfig) {
		mContext = context;
		mCallback = callback;
		mRemoteConfig = remoteConfig;
	}

	private void post(Runnable runnable) {
		if (mCleanedUp) {
			return;
		}
		mMainHandler.post(runnable);
	}

	/**
	 * Opens a GATT connection to the reader at this address; false when the address is unusable or
	 * Bluetooth is off.
	 */
	public boolean connect(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		mCleanedUp = false;
		BluetoothDevice device = adapter.getRemoteDevice(address);
		mGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
		return mGatt != null;
	}

	public BluetoothGatt getGatt() {
		return mGatt;
	}

	public boolean isConnected() {
		return mGatt != null && mConnected;
	}

	public void discoverServices() {
		if (mGatt != null && !mGatt.discoverServices()) {
			mCallback.onFatalError();
		}
	}

	public void increaseConnectionPriority() {
		if (mGatt != null) {
			mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
		}
	}

	public synchronized void addWriteCharacteristicAction(final BluetoothGattCharacteristic characteristic, final byte[] value) {
		enqueue(new Action() {
			@Override
			public boolean run(BluetoothGatt gatt) {
				characteristic.setValue(value);
				return gatt.writeCharacteristic(characteristic) || failToStart("Characteristic write");
			}
		});
	}

	public synchronized void addCharacteristicNotificationAction(final BluetoothGattCharacteristic characteristic) {
		enqueue(new Action() {
			@Override
			public boolean run(BluetoothGatt gatt) {
				gatt.setCharacteristicNotification(characteristic, true);
				// no callback follows a local notification switch
				return false;
			}
		});
	}

	public synchronized void addWriteDescriptorAction(final BluetoothGattDescriptor descriptor) {
		enqueue(new Action() {
			@Override
			public boolean run(BluetoothGatt gatt) {
				return gatt.writeDescriptor(descriptor) || failToStart("Descriptor write");
			}
		});
	}

	private boolean failToStart(String what) {
		Log.w(what + " could not be started");
		clearQueue();
		post(new Runnable() {
			@Override
			public void run() {
				mCallback.onFatalError();
			}
		});
		return false;
	}

	private synchronized void enqueue(Action action) {
		mQueue.add(action);
		if (!mActionRunning) {
			runNext();
		}
	}

	private synchronized void actionDone() {
		mActionRunning = false;
		runNext();
	}

	private synchronized void runNext() {
		while (!mQueue.isEmpty() && !mActionRunning) {
			Action action = mQueue.poll();
			if (mGatt == null) {
				mQueue.clear();
				return;
			}
			mActionRunning = action.run(mGatt);
		}
	}

	public synchronized void clearQueue() {
		mQueue.clear();
		mActionRunning = false;
	}

	/**
	 * Stops handing out callbacks and drops pending actions.
	 */
	public void cleanup() {
		clearQueue();
		mCleanedUp = true;
		mMainHandler.removeCallbacksAndMessages(null);
	}

	public void disconnect() {
		mConnected = false;
		if (mGatt != null) {
			mGatt.disconnect();
		}
	}

	public void close() {
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
	}
}
