package com.fenvevo.base.common.permission;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bluetooth runtime permissions: BLUETOOTH_SCAN and BLUETOOTH_CONNECT from Android 12, fine location
 * before (needed for BLE scans). Remembers when the user denied them.
 */
@Singleton
public class PermissionUtils {

	private static final String PREFS = "reader_permissions";
	private static final String KEY_BT_DENIED = "bluetooth_permission_denied";

	private final Context mContext;

	@Inject
	public PermissionUtils(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static String[] getBluetoothPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
		}
		return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
	}

	public boolean hasBluetoothPermissions(Context context) {
		for (String permission : getBluetoothPermissions()) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public void requestBluetoothPermissions(Fragment fragment, int requestCode) {
		List<String> missing = new ArrayList<>();
		for (String permission : getBluetoothPermissions()) {
			if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission)
					!= PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (!missing.isEmpty()) {
			fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
		}
	}

	/**
	 * Asks for the missing Bluetooth permissions; once the user has refused them for good, the
	 * system no longer asks, so the app's settings page is opened instead (its result comes back
	 * to the fragment under settingsRequestCode).
	 */
	public void requestBluetoothPermissions(Fragment fragment, int requestCode, int settingsRequestCode) {
		if (wasBluetoothPermissionDenied() && !shouldShowAnyRationale(fragment)) {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
			fragment.startActivityForResult(intent, settingsRequestCode);
			return;
		}
		requestBluetoothPermissions(fragment, requestCode);
	}

	private boolean shouldShowAnyRationale(Fragment fragment) {
		for (String permission : getBluetoothPermissions()) {
			if (fragment.shouldShowRequestPermissionRationale(permission)) {
				return true;
			}
		}
		return false;
	}

	public void setBluetoothPermissionDenied() {
		prefs().edit().putBoolean(KEY_BT_DENIED, true).apply();
	}

	public boolean wasBluetoothPermissionDenied() {
		return prefs().getBoolean(KEY_BT_DENIED, false);
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
