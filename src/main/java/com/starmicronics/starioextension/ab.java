package com.starmicronics.starioextension;

import java.util.HashMap;

/**
 * Wide element width in dots of a two-width barcode for each width mode, matching the narrow
 * widths of aa: 6, 9, 12 (3:1), 5, 8, 10 (2.5:1), 4, 6, 8 (2:1).
 */
class ab extends HashMap<ICommandBuilder.BarcodeWidth, Integer> {
    final z barcode;

    ab(z barcode) {
        this.barcode = barcode;
        put(ICommandBuilder.BarcodeWidth.Mode1, 6);
        put(ICommandBuilder.BarcodeWidth.Mode2, 9);
        put(ICommandBuilder.BarcodeWidth.Mode3, 12);
        put(ICommandBuilder.BarcodeWidth.Mode4, 5);
        put(ICommandBuilder.BarcodeWidth.Mode5, 8);
        put(ICommandBuilder.BarcodeWidth.Mode6, 10);
        put(ICommandBuilder.BarcodeWidth.Mode7, 4);
        put(ICommandBuilder.BarcodeWidth.Mode8, 6);
        put(ICommandBuilder.BarcodeWidth.Mode9, 8);
    }
}
