package cz.pelraren.pexeso.core.print;

/**
 * The kind of printer a print slot (bills or orders) uses; PrinterFactory picks the driver by it.
 * Stored in the preferences under its name().
 */
public enum PrinterType {
    /** The printer built into an AOX terminal. */
    INTERNAL,
    USB,
    /** A network printer reached over TCP at the slot's IP. */
    ETHERNET,
    BLUETOOTH,
    /** Fiscal printer of a Verifone terminal, reached over TCP (IP + port). */
    VERIFONE,
    POYNT,
    /** Printing is left to the main cash machine; nothing prints here. */
    MAIN_CASH_MACHINE,
    SUNMIV2,
    CITAQV1,
    WINTEC,
    /** IPOS device printing over HTTP. */
    IPOS
}
