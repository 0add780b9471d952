package com.fenvevo.merchant.reader.tracking.stub;

import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;

import javax.inject.Inject;

/**
 * Reader monitoring is not sent anywhere in this app.
 */
public class PythiaMonitoringLoggerStub implements PythiaMonitoringLogger {

    @Inject
    public PythiaMonitoringLoggerStub() {
    }
}
