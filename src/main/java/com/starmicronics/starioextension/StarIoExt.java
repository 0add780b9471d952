package com.starmicronics.starioextension;

/**
 * Entry point of the command builders: one builder per printer command emulation.
 */
public class StarIoExt {
    public enum Emulation {
        /** Star Line mode on thermal printers (text, barcodes, raster pictures). */
        StarLine,
        /** Star Line mode on dot-impact printers: pictures and logos use the bit-image commands. */
        StarDotImpact,
        /** Star Graphic (raster only) printers: text and raw data are not printed. */
        StarGraphic
    }

    private StarIoExt() {
    }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        if (emulation == null) {
            throw new IllegalArgumentException("No emulation given");
        }
        switch (emulation) {
            case StarDotImpact:
                return new AltListCommandBuilder();
            case StarGraphic:
                return new RasterCommandBuilder();
            case StarLine:
            default:
                return new ListCommandBuilder();
        }
    }
}
