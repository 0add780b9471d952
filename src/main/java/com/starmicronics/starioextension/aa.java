package com.starmicronics.starioextension;

import java.util.HashMap;

/**
 * Narrow element width in dots of a two-width barcode for each width mode: modes 1-3 give 2, 3, 4
 * dots (wide:narrow 3:1), modes 4-6 give 2, 3, 4 (2.5:1), modes 7-9 give 2, 3, 4 (2:1).
 */
class aa extends HashMap<ICommandBuilder.BarcodeWidth, Integer> {
    final z barcode;

    aa(z barcode) {
        this.barcode = barcode;
        put(ICommandBuilder.BarcodeWidth.Mode1, 2);
        put(ICommandBuilder.BarcodeWidth.Mode2, 3);
        put(ICommandBuilder.BarcodeWidth.Mode3, 4);
        put(ICommandBuilder.BarcodeWidth.Mode4, 2);
        put(ICommandBuilder.BarcodeWidth.Mode5, 3);
        put(ICommandBuilder.BarcodeWidth.Mode6, 4);
        put(ICommandBuilder.BarcodeWidth.Mode7, 2);
        put(ICommandBuilder.BarcodeWidth.Mode8, 3);
        put(ICommandBuilder.BarcodeWidth.Mode9, 4);
    }
}
