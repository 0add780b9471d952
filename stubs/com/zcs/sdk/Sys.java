/*
 * Stand-in for the zcs SDK's system device (see DriverManager): there is no LCD to write to, so
 * every write reports a failure.
 */
package com.zcs.sdk;

public class Sys {

    private static final int ERROR_NO_DEVICE = -1;

    Sys() {
    }

    public int showStringOnLcd(int row, int column, String text, boolean clear) {
        return ERROR_NO_DEVICE;
    }
}
