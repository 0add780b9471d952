package com.fenvevo.reader.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.android.logging.Log;
import com.fenvevo.reader.core.Devices.CardReaderDevice;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;
import com.fenvevo.reader.core.model.PythiaReaderCoreLogEvent;
import com.fenvevo.reader.core.model.ReaderParameters;

import org.greenrobot.eventbus.EventBus;

/**
 * The reader core's single entry: creates the device for a set of reader parameters, keeps it and
 * tells the listener when attaching it succeeded (the device) or failed (null).
 */
public class CardReaderManager {

	public interface OnDeviceAttachedListener {
		void onDeviceAttached(CardReaderDevice device);
	}

	private static CardReaderManager sInstance;

	private final Context mContext;
	private final EventBus mEventBus;
	private final boolean mIsInternalBuild;
	private final RemoteConfig mRemoteConfig;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private OnDeviceAttachedListener mOnDeviceAttachedListener;
	private CardReaderDevice mDevice;

	private CardReaderManager(Context context, EventBus eventBus, boolean isInternalBuild, RemoteConfig remoteConfig) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mEventBus = eventBus;
		mIsInternalBuild = isInternalBuild;
		mRemoteConfig = remoteConfig;
	}

	/**
	 * Sets up the manager. A second call replaces the first manager after stopping its device.
	 */
	public static synchronized void Init(Context context, EventBus eventBus, boolean isInternalBuild,
	                                     RemoteConfig remoteConfig) {
		if (sInstance != null) {
			sInstance.stopDevice();
		}
		sInstance = new CardReaderManager(context, eventBus, isInternalBuild, remoteConfig);
	}

	public static synchronized CardReaderManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("CardReaderManager.Init() has not been called");
		}
		return sInstance;
	}

	public Context getContext() {
		return mContext;
	}

	public EventBus getEventBus() {
		return mEventBus;
	}

	public boolean isInternalBuild() {
		return mIsInternalBuild;
	}

	public void setOnDeviceAttachedListener(OnDeviceAttachedListener listener) {
		mOnDeviceAttachedListener = listener;
	}

	public CardReaderDevice getDevice() {
		return mDevice;
	}

	/**
	 * Drops the current device and connects a new PIN+ protocol device with these parameters. The
	 * outcome arrives through deviceAttached().
	 */
	public synchronized void attachPinPlusDevice(ReaderParameters readerParameters) {
		stopDevice();
		PinPlusReaderDevice device = new PinPlusReaderDevice(this,
				new CardReaderDevice.DeviceId(CardReaderDevice.DeviceType.TYPE_SUMUP, readerParameters.getAddress()),
				readerParameters, mRemoteConfig);
		mDevice = device;
		try {
			device.attachDevice();
		} catch (RuntimeException e) {
			Log.e("Attaching the reader failed: " + e);
			deviceAttached(null);
		}
	}

	/**
	 * Reported by the device: itself once its transport is ready, null when detection failed. The
	 * listener hears it on the main thread.
	 */
	public void deviceAttached(final CardReaderDevice device) {
		if (device == null) {
			mDevice = null;
		}
		final OnDeviceAttachedListener listener = mOnDeviceAttachedListener;
		if (listener == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			listener.onDeviceAttached(device);
		} else {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onDeviceAttached(device);
				}
			});
		}
	}

	public synchronized void stopDevice() {
		CardReaderDevice device = mDevice;
		mDevice = null;
		if (device != null) {
			device.stop();
		}
	}

	public void disconnectDevice() {
		CardReaderDevice device = mDevice;
		if (device != null && device.isConnected()) {
			device.disconnect();
		}
	}

	public void logToPythia(PythiaReaderCoreLogEvent event) {
		if (mEventBus != null) {
			mEventBus.post(event);
		}
	}
}
