package com.starmicronics.stario;

/**
 * Printer status as read from a port. raw/rawLength hold the bytes the printer answered with;
 * Util.BuildParsedStatus (Star status frame) or Util.BuildParsedESCPOS*Status (ESC/POS replies)
 * turn them into the flags.
 */
public class StarPrinterStatus implements Cloneable {
    /** Room for the longest status frame plus its extension. */
    static final int RAW_SIZE = 64;

    public byte[] raw = new byte[RAW_SIZE];
    public int rawLength = 0;

    public boolean offline = false;
    public boolean coverOpen = false;
    public boolean receiptPaperEmpty = false;
    public boolean receiptPaperNearEmptyInner = false;
    public boolean receiptPaperNearEmptyOuter = false;
    /** State of the drawer-kick connector's sense pin (cash drawer open switch). */
    public boolean compulsionSwitch = false;
    /** True when the printer reports an ETB counter (checked blocks are possible). */
    public boolean etbAvailable = false;
    public int etbCounter = 0;

    public StarPrinterStatus() {
    }

    @Override
    public Object clone() {
        StarPrinterStatus copy;
        try {
            copy = (StarPrinterStatus) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen: this class is Cloneable
            throw new AssertionError(e);
        }
        copy.raw = raw == null ? null : raw.clone();
        return copy;
    }
}
