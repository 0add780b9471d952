package com.starmicronics.starioextension;

/**
 * Draws a barcode as a picture for raster printers: drawBars turns a module string ('1' black,
 * '0' white) into bars barHeight dots high; drawDigits draws the human-readable digits.
 */
abstract class BarcodeRenderer {
    final int barHeight;
    RasterImage bars = null;
    RasterImage digits = null;

    BarcodeRenderer(int barHeight) {
        this.barHeight = Math.max(1, barHeight);
    }

    public abstract void drawBarcode(byte[] data, ICommandBuilder.BarcodeWidth width);

    void drawBars(String modules, int moduleWidth) {
        int module = Math.max(1, moduleWidth);
        RasterImage image = new RasterImage(modules.length() * module, barHeight);
        for (int i = 0; i < modules.length(); i++) {
            if (modules.charAt(i) == '1') {
                for (int x = i * module; x < (i + 1) * module; x++) {
                    for (int y = 0; y < barHeight; y++) {
                        image.setBlack(x, y);
                    }
                }
            }
        }
        bars = image;
    }

    void drawDigits(int[] values) {
        StringBuilder text = new StringBuilder();
        for (int value : values) {
            text.append((char) ('0' + value));
        }
        digits = HriText.render(text.toString(), bars == null ? 0 : bars.width);
    }
}
