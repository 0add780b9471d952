package com.fenvevo.merchant.reader.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Switches of reader-module features (e.g. "sumup_reader_module_reader_troubleshooting"). A
 * feature is off until it is switched on (from the remote settings).
 */
public final class FeatureUtils {

    private static final Map<String, Boolean> sFeatures = new ConcurrentHashMap<>();

    private FeatureUtils() {
    }

    public static boolean isFeatureEnabled(String feature) {
        Boolean enabled = feature == null ? null : sFeatures.get(feature);
        return enabled != null && enabled;
    }
}
