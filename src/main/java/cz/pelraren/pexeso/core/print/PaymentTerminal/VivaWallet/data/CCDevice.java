/*
 * Declares fields for a device's IP address and a validity flag that starts false.
 */
package cz.pelraren.pexeso.core.print.PaymentTerminal.VivaWallet.data;

public class CCDevice {

    boolean isValid = false;
    String ipAddress;

    public CCDevice(String ipAddress) {

    }
}
