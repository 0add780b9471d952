package com.fenvevo.reader.core.Devices;

import android.content.Context;

import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.CardReaderError;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.model.ReaderError;
import com.fenvevo.reader.core.model.ReaderResponse;
import com.fenvevo.reader.core.pinplus.model.CardReaderParseErrorException;
import com.fenvevo.reader.core.pinplus.model.EnterTipResponse;
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult;

import java.util.Collections;
import java.util.List;

/**
 * A card reader the manager attached. start() runs the command thread and reports the device as
 * started and ready; stop() ends it. Results arrive through the OnCardReaderListener.
 */
public abstract class CardReaderDevice {

	public enum DeviceType {
		TYPE_SUMUP,
		TYPE_UNKNOWN
	}

	public enum ReaderState {
		STATE_STOPPED,
		STATE_STARTED
	}

	/**
	 * Identifies a device: its type and the address it was reached at (null over cable).
	 */
	public static class DeviceId {
		private final DeviceType mType;
		private final String mAddress;

		public DeviceId(DeviceType type, String address) {
			mType = type;
			mAddress = address;
		}

		public DeviceType getType() {
			return mType;
		}

		public String getAddress() {
			return mAddress;
		}

		@Override
		public String toString() {
			return mType + "@" + mAddress;
		}
	}

	public interface OnCardReaderListener {
		void onCardStatusResult(CardReaderDevice device, ReaderResponse response);

		void onDeviceInfoError(CardReaderParseErrorException e, ConnectionMode connectionMode);

		void onDeviceInfoReceived(CardReaderDevice device);

		void onDisplayTextPleaseWait(CardReaderDevice device);

		void onEchoResult(CardReaderDevice device, ReaderResponse response);

		void onEnteredProtectedMode(CardReaderDevice device, ReaderResponse response);

		void onError(CardReaderDevice device, List<ReaderResponse> responses, ReaderError error);

		void onLoadFileResult(CardReaderDevice device);

		void onPrepareFileLoadResult(CardReaderDevice device);

		void onProcessedMessage(CardReaderDevice device, List<ReaderResponse> responses);

		void onReady(CardReaderDevice device);

		void onStarted(CardReaderDevice device);

		void onStopped(CardReaderDevice device);

		void onTipResponseReceived(EnterTipResponse enterTipResponse);

		void onWaitingForCardResultPinPlus(CardReaderDevice device, ReaderResponse response);
	}

	public interface SoloPrinterResponseListener {
		void onSoloPrinterResult(SoloPrinterResult result);
	}

	private final CardReaderManager mManager;
	private final DeviceId mDeviceId;
	protected OnCardReaderListener mListener;
	protected volatile ReaderState mReaderState = ReaderState.STATE_STOPPED;
	protected boolean mIsSleeping;

	public CardReaderDevice(CardReaderManager manager, DeviceId deviceId) {
		mManager = manager;
		mDeviceId = deviceId;
	}

	/**
	 * Starts the command thread with the listener. On success the listener hears onStarted and
	 * onReady; when the thread cannot start (no connected transport) it hears a TRANSPORT_ERROR.
	 */
	public void start(OnCardReaderListener listener) {
		mListener = listener;
		mReaderState = ReaderState.STATE_STARTED;
		if (!startReaderThread()) {
			mReaderState = ReaderState.STATE_STOPPED;
			onCardReaderError(CardReaderError.TRANSPORT_ERROR);
			return;
		}
		if (mListener != null) {
			mListener.onStarted(this);
			mListener.onReady(this);
		}
	}

	/**
	 * Stops the command thread and the transport. The listener hears onStopped once.
	 */
	public void stop() {
		boolean wasStarted = mReaderState == ReaderState.STATE_STARTED;
		mReaderState = ReaderState.STATE_STOPPED;
		stopReaderThread();
		if (wasStarted && mListener != null) {
			mListener.onStopped(this);
		}
	}

	protected void onCardReaderError(CardReaderError error) {
		if (mListener != null) {
			mListener.onError(this, Collections.<ReaderResponse>emptyList(), error);
		}
	}

	public Context getContext() {
		return mManager.getContext();
	}

	public CardReaderManager getManager() {
		return mManager;
	}

	public DeviceId getDeviceId() {
		return mDeviceId;
	}

	/**
	 * -1 while the level is unknown.
	 */
	public int getBatteryLevel() {
		return -1;
	}

	public boolean isSleeping() {
		return mIsSleeping;
	}

	public abstract CardReaderDeviceInfo getDeviceInfo();

	public abstract boolean isReady();

	public abstract boolean isConnected();

	public abstract void disconnect();

	public abstract void wakeup();

	public abstract boolean startReaderThread();

	public abstract boolean stopReaderThread();

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + mDeviceId + ", " + mReaderState + "}";
	}
}
