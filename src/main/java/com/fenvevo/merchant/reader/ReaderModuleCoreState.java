package com.fenvevo.merchant.reader;

import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;

import android.content.Context;

/**
 * Process-wide state of the reader module: the application context it was initialised with and
 * whether it runs as an SDK inside a host app.
 */
public class ReaderModuleCoreState {

	private static final ReaderModuleCoreState sInstance = new ReaderModuleCoreState();

	private Context mContext;
	private boolean mIsSDK = true;

	private ReaderModuleCoreState() {
	}

	public static ReaderModuleCoreState Instance() {
		return sInstance;
	}

	/**
	 * Keeps the application context; later calls replace it.
	 */
	public synchronized void init(Context context, boolean isSDK) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
		mIsSDK = isSDK;
	}

	public boolean isInitialised() {
		return mContext != null;
	}

	/**
	 * @throws IllegalStateException before init()
	 */
	public Context getContext() {
		if (mContext == null) {
			throw new IllegalStateException("Reader module not initialised: call SumUpState.init(Context) first");
		}
		return mContext;
	}

	public boolean isSDK() {
		return mIsSDK;
	}

	/**
	 * The name of the server environment the merchant's requests go to.
	 */
	public String getSelectedEnvironment(ReaderPreferencesManager readerPreferencesManager) {
		return readerPreferencesManager.getSelectedEnvironment();
	}
}
