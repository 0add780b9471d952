package com.fenvevo.base.common.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import androidx.core.content.ContextCompat;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Whether the phone can locate itself: Bluetooth scans for readers need location services (and
 * the location permission) on older Android versions.
 */
@Singleton
public class LocationManager {

    /** A last known position younger than this counts as recent. */
    static final long RECENT_LOCATION_MAX_AGE_MS = 10L * 60 * 1000;

    public interface LocationStatusListener {
        void onStatus(boolean isLocationServiceEnabled, boolean hasPermission);
    }

    private final Context mContext;

    @Inject
    public LocationManager(Context context) {
        mContext = context;
    }

    private android.location.LocationManager getSystemLocationManager() {
        return (android.location.LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean areLocationServicesEnabled() {
        android.location.LocationManager manager = getSystemLocationManager();
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Reports the state to the listener (on the calling thread). The activity, when given, is
     * where a prompt to switch location on would be shown; here the state is only reported.
     */
    public void areLocationServicesEnabled(LocationStatusListener listener, Activity activity) {
        listener.onStatus(areLocationServicesEnabled(), hasLocationPermission());
    }

    /**
     * True when some provider knows a position younger than RECENT_LOCATION_MAX_AGE_MS.
     */
    public boolean hasRecentLocation() {
        android.location.LocationManager manager = getSystemLocationManager();
        if (manager == null || !hasLocationPermission()) {
            return false;
        }
        long now = System.currentTimeMillis();
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && now - location.getTime() <= RECENT_LOCATION_MAX_AGE_MS) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            return false;
        }
        return false;
    }
}
