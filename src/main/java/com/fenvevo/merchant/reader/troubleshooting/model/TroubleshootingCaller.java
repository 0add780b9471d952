package com.fenvevo.merchant.reader.troubleshooting.model;

/**
 * Which screen opened the troubleshooting flow.
 */
public enum TroubleshootingCaller {
    SETUP,
    CHECKOUT
}
