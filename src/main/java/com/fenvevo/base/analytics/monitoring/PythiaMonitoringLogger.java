package com.fenvevo.base.analytics.monitoring;

/**
 * Receiver of reader monitoring data (the reader presenter holds one; nothing is logged to it
 * in this app).
 */
public interface PythiaMonitoringLogger {
}
