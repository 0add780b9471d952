package com.starmicronics.starioextension;

import java.util.List;

/**
 * Barcodes. Star Line: ESC b n1 n2 n3 n4 data RS, with n1 the symbology ('0'..'8'), n2 '2' for
 * the human-readable line under the bars or '1' for none, n3 the width mode ('1'..'9') and n4 the
 * bar height in dots (1..255).
 * Raster: UPC-A (and JAN13 with a leading 0, which is the same code) and Code 39 are drawn as
 * pictures at the given dot position; the other symbologies print through the line command
 * between quitting and re-entering raster mode.
 */
class BarcodeCommands {
    private BarcodeCommands() {
    }

    static void append(List<byte[]> builder, byte[] data, ICommandBuilder.BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean hri) {
        if (data == null || data.length == 0) {
            return;
        }
        byte[] command = new byte[7 + data.length];
        command[0] = 0x1b;
        command[1] = 0x62;
        command[2] = (byte) ('0' + symbology.ordinal());
        command[3] = (byte) (hri ? '2' : '1');
        command[4] = (byte) ('1' + width.ordinal());
        command[5] = (byte) Math.max(1, Math.min(255, height));
        System.arraycopy(data, 0, command, 6, data.length);
        command[6 + data.length] = 0x1e;
        builder.add(command);
    }

    static void appendRaster(List<byte[]> builder, byte[] data, ICommandBuilder.BarcodeSymbology symbology, ICommandBuilder.BarcodeWidth width, int height, boolean hri, int position) {
        if (data == null || data.length == 0) {
            return;
        }
        RasterImage bars = null;
        RasterImage digits = null;
        byte[] upc = upcDigits(data, symbology);
        if (upc != null) {
            Ean13Barcode renderer = new Ean13Barcode(height);
            renderer.drawBarcode(upc, width);
            bars = renderer.bars;
            digits = renderer.digits;
        } else if (symbology == ICommandBuilder.BarcodeSymbology.Code39) {
            z renderer = new z(height);
            renderer.a(data, width);
            bars = renderer.bars;
            digits = renderer.digits;
        }
        if (bars == null) {
            // not drawable here (other symbology or characters outside the symbology)
            EndDocumentCommands.quitRaster(builder);
            AbsolutePositionCommands.append(builder, position);
            append(builder, data, symbology, width, height, hri);
            LineFeedCommands.append(builder);
            BeginDocumentCommands.enterRaster(builder);
            return;
        }
        RasterImageCommands.appendRasterAt(builder, bars, position, 0, false);
        if (hri && digits != null) {
            int textPosition = position + Math.max(0, (bars.width - digits.width) / 2);
            RasterImageCommands.appendRasterAt(builder, digits, textPosition, 0, false);
        }
    }

    /**
     * The digit values of a UPC-A code (11 or 12 digits, or a JAN13 code of 12 or 13 digits that
     * starts with 0), or null when the data is not one.
     */
    private static byte[] upcDigits(byte[] data, ICommandBuilder.BarcodeSymbology symbology) {
        int start;
        if (symbology == ICommandBuilder.BarcodeSymbology.UPCA && (data.length == 11 || data.length == 12)) {
            start = 0;
        } else if (symbology == ICommandBuilder.BarcodeSymbology.JAN13 && (data.length == 12 || data.length == 13) && data[0] == '0') {
            start = 1;
        } else {
            return null;
        }
        byte[] digits = new byte[data.length - start];
        for (int i = start; i < data.length; i++) {
            if (data[i] < '0' || data[i] > '9') {
                return null;
            }
            digits[i - start] = (byte) (data[i] - '0');
        }
        return digits;
    }
}
