package com.fenvevo.base.common.util;

import android.os.Build;

/**
 * Tells whether the code runs inside a Robolectric unit test (animations and image loading are
 * skipped there).
 */
public class RobolectricUtil {

	private RobolectricUtil() {
	}

	public static boolean isRoboUnitTest() {
		return "robolectric".equals(Build.FINGERPRINT);
	}
}
