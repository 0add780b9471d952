package com.fenvevo.merchant.reader.identitylib.observability;

import android.os.Build;
import android.os.Bundle;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;

import javax.inject.Inject;

/**
 * Reports the device's serial number once per installation (register devices are identified by
 * it), remembering in the identity preferences that it was sent.
 */
public class RegisterSerialNumberTracking {

    static final String EVENT_REGISTER_SERIAL_NUMBER = "register_serial_number";

    private final Analytics mAnalytics;
    private final IdentityPreferencesManager mIdentityPreferencesManager;

    @Inject
    public RegisterSerialNumberTracking(Analytics analytics,
                                        IdentityPreferencesManager identityPreferencesManager) {
        mAnalytics = analytics;
        mIdentityPreferencesManager = identityPreferencesManager;
    }

    /**
     * @return true when the serial number was sent now, false when it was sent before
     */
    public boolean trackSerialNumberIfNeeded(String merchantCode) {
        if (mIdentityPreferencesManager.getIsRegisterSerialNumberBeenTracked()) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("serial_number", Build.SERIAL);
        bundle.putString("model", Build.MODEL);
        if (merchantCode != null) {
            bundle.putString("merchant_code", merchantCode);
        }
        mAnalytics.trackEvent(EVENT_REGISTER_SERIAL_NUMBER, bundle);
        mIdentityPreferencesManager.setIsRegisterSerialNumberBeenTracked(true);
        return true;
    }
}
