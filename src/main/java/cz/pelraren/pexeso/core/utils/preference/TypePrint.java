package cz.pelraren.pexeso.core.utils.preference;

/**
 * The printer slot a print job or a printer check goes to: the bill printer or the order
 * (kitchen) printer.
 */
public enum TypePrint {
    BILL,
    ORDERS
}
