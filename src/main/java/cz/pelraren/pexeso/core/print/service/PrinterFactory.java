/*
 * Chooses the PrinterService implementation for bill or order printing from the printer type and
 * flags stored in PrefUtils. Both public entry points first check a per-purpose ESC flag, which
 * overrides the stored type. They then hand the type to resolvePrinter, whose order flag decides
 * which stored IP the network services get. Callers must handle a null result, which comes from a
 * null type and from two enum cases.
 */
package cz.pelraren.pexeso.core.print.service;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.print.PrinterType;
import cz.pelraren.pexeso.core.print.service.Stars.PrintStarServices;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

public class PrinterFactory {
    /**
     * Defaults order to false, which selects the bills IP for the network types.
     */
    private static PrinterService resolvePrinter(PrinterType printerType) {
        return resolvePrinter(printerType, false);
    }

    /**
     * Maps each type to a new service instance; an enum constant without a case here throws
     * IllegalStateException rather than returning null.
     */
    private static PrinterService resolvePrinter(PrinterType printerType, boolean order) {
        if (printerType == null) {
            return null;
        }
        switch (printerType) {
            case INTERNAL:
                return new AOXPrinterService();
            case USB:
                return new USBPrinterService();
            case ETHERNET:
                // The order flag picks which stored IP the service connects to; the BLUETOOTH and
                // IPOS cases also receive the flag itself.
                if (order) {
                    return new EthernetPrinterService(PrefUtils.getPrintOrdersIP());
                } else {
                    return new EthernetPrinterService(PrefUtils.getPrintBillsIP());
                }
            case BLUETOOTH:
                return new BluetoothPrinterService(order);
            case VERIFONE:
                return new VerifonePrint();
            case POYNT:
                return null;
            case MAIN_CASH_MACHINE:
                return null;
            case SUNMIV2:
                return new CitaqV1();
            case CITAQV1:
                return new CitaqV1();
            case WINTEC:
                return new Wintec();
            case IPOS:

                if (order) {
                    return new IposService(PrefUtils.getPrintOrdersIP(),order);
                } else {
                    return new IposService(PrefUtils.getPrintBillsIP(),order);
                }
            default:
                throw new IllegalStateException("Unhandled printer type!! : " + printerType);
        }
    }

    public static PrinterService forBills() {
        if (PrefUtils.isBillEscEpson()) {
            return new PrintStarServices();
        }
        // Logging is best effort: the catch absorbs the exception that toString throws when the
        // stored type is null, and resolvePrinter then returns null for that type.
        try {
            App.logToFile(PrefUtils.getPrinterTypeBills().toString());
        } catch (Exception e) {

        }
        return resolvePrinter(PrefUtils.getPrinterTypeBills());
    }

    public static PrinterService forOrders() {
        // Order printing passes true, so the network types use the orders IP.
        return forOrders(true);
    }

    public static PrinterService forOrders(boolean order) {
        if (PrefUtils.isOrderEscEpson()) {
            return new PrintStarServices();
        }
        return resolvePrinter(PrefUtils.getPrinterTypeOrders(), order);
    }

}
