/*
 * Renders the barcode from 11 or 12 digit values: it keeps the first 11, appends a computed check
 * digit and converts the 12 values to a bar pattern string. It then draws the bars and passes the
 * first 11 values to drawDigits.
 */
package com.starmicronics.starioextension;

import android.util.SparseArray;

class Ean13Barcode extends BarcodeRenderer {
    public Ean13Barcode(int barHeight) {
        super(barHeight);
    }

    // Guard bars, six left-hand digits, centre guard, six right-hand digits, guard bars
    private static String encodeEan13Bits(byte[] fullData) {
        SparseArray<String> digitsA = new LeftDigitPatterns();
        SparseArray<String> digitsC = new RightDigitPatterns();
        StringBuilder bits = new StringBuilder();
        bits.append("101");
        for (int i = 0; i < 6; i++) {
            String value = digitsA.get(fullData[i]);
            if (value == null) {
                return null;
            }
            bits.append(value);
        }
        bits.append("01010");
        for (int i2 = 6; i2 < 12; i2++) {
            String value2 = digitsC.get(fullData[i2]);
            if (value2 == null) {
                return null;
            }
            bits.append(value2);
        }
        bits.append("101");
        return bits.toString();
    }

    @Override // com.starmicronics.starioextension.BarcodeRenderer
    public void drawBarcode(byte[] data, ICommandBuilder.BarcodeWidth width) {
        // Null or any other length is ignored silently. When 12 values are given, the last is
        // replaced by the computed check digit.
        if (data == null || (data.length != 11 && data.length != 12)) {
            return;
        }
        byte[] fullData = new byte[12];
        System.arraycopy(data, 0, fullData, 0, 11);
        fullData[11] = (byte) CheckDigit.calculate(data, 11);
        String bytes = encodeEan13Bits(fullData);
        if (bytes == null) {
            return;
        }
        // A width with no map entry gives null, and intValue then throws NullPointerException.
        drawBars(bytes, new BarcodeWidthModuleMap(this).get(width).intValue());
        int[] reference = new int[11];
        for (int i = 0; i < 11; i++) {
            reference[i] = fullData[i];
        }
        drawDigits(reference);
    }
}
