package com.starmicronics.starioextension;

/**
 * Draws a two-width barcode (bars and spaces narrow or wide) as a picture for raster printers.
 * a(pattern, narrow, wide) reads 'N' narrow bar, 'W' wide bar, 'n' narrow space, 'w' wide space;
 * a(values) draws the characters as the human-readable line.
 */
abstract class bc {
    final int barHeight;
    RasterImage bars = null;
    RasterImage digits = null;

    bc(int barHeight) {
        this.barHeight = Math.max(1, barHeight);
    }

    /** Draws data as the subclass's symbology. */
    public abstract void a(byte[] data, ICommandBuilder.BarcodeWidth width);

    void a(String pattern, int narrow, int wide) {
        int narrowDots = Math.max(1, narrow);
        int wideDots = Math.max(narrowDots, wide);
        int total = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            total += (c == 'W' || c == 'w') ? wideDots : narrowDots;
        }
        RasterImage image = new RasterImage(total, barHeight);
        int x = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            int w = (c == 'W' || c == 'w') ? wideDots : narrowDots;
            if (c == 'N' || c == 'W') {
                for (int dx = x; dx < x + w; dx++) {
                    for (int y = 0; y < barHeight; y++) {
                        image.setBlack(dx, y);
                    }
                }
            }
            x += w;
        }
        bars = image;
    }

    void a(int[] values) {
        StringBuilder text = new StringBuilder();
        for (int value : values) {
            text.append((char) (value & 0xFF));
        }
        digits = HriText.render(text.toString(), bars == null ? 0 : bars.width);
    }
}
