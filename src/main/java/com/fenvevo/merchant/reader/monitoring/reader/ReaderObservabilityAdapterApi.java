package com.fenvevo.merchant.reader.monitoring.reader;

import java.util.Map;

/**
 * Where the reader module reports what happened to readers (events with values, and problems).
 */
public interface ReaderObservabilityAdapterApi {

    void logEvent(String name, Map<String, String> values);

    void logException(String message);
}
