/*
 * Maps each BarcodeWidth to the module width that Ean13Barcode hands to drawBars. Mode1 to Mode5
 * give 2 to 6, while Mode6 to Mode9 all give 1.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

/**
 * A width that was never put here, including null, looks up as null.
 */
class BarcodeWidthModuleMap extends HashMap<ICommandBuilder.BarcodeWidth, Integer> {
    final Ean13Barcode barcode;

    BarcodeWidthModuleMap(Ean13Barcode barcode) {
        this.barcode = barcode;
        put(ICommandBuilder.BarcodeWidth.Mode1, 2);
        put(ICommandBuilder.BarcodeWidth.Mode2, 3);
        put(ICommandBuilder.BarcodeWidth.Mode3, 4);
        put(ICommandBuilder.BarcodeWidth.Mode4, 5);
        put(ICommandBuilder.BarcodeWidth.Mode5, 6);
        put(ICommandBuilder.BarcodeWidth.Mode6, 1);
        put(ICommandBuilder.BarcodeWidth.Mode7, 1);
        put(ICommandBuilder.BarcodeWidth.Mode8, 1);
        put(ICommandBuilder.BarcodeWidth.Mode9, 1);
    }
}
