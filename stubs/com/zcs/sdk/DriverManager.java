/*
 * Stand-in for the zcs smart-POS SDK (a device vendor's SDK, not served here). This machine is no
 * such terminal: its system device has no customer LCD.
 */
package com.zcs.sdk;

public class DriverManager {

    private static final DriverManager INSTANCE = new DriverManager();
    private final Sys sys = new Sys();

    public static DriverManager getInstance() {
        return INSTANCE;
    }

    public Sys getBaseSysDevice() {
        return sys;
    }
}
