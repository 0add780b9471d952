package com.fenvevo.base.common.location;

/**
 * Whether Google's fused location API is present; this build has no Play services.
 */
public class LocationHelper {

	private LocationHelper() {
	}

	public static boolean hasGoogleLocationServicesAPI() {
		try {
			Class.forName("com.google.android.gms.location.LocationServices");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
