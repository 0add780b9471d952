package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A black-and-white picture for the printer, one flag per dot, row by row.
 */
class RasterImage {
    /** Dots darker than this luminance (0..255) print black. */
    private static final int THRESHOLD = 128;

    final int width;
    final int height;
    private final boolean[] dots;

    RasterImage(int width, int height) {
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
        this.dots = new boolean[this.width * this.height];
    }

    RasterImage(Bitmap bitmap) {
        this(bitmap.getWidth(), bitmap.getHeight());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) >= 128) {
                    int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    dots[y * width + x] = luminance < THRESHOLD;
                }
            }
        }
    }

    boolean isBlack(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height && dots[y * width + x];
    }

    void setBlack(int x, int y) {
        if (x >= 0 && y >= 0 && x < width && y < height) {
            dots[y * width + x] = true;
        }
    }

    /** Dots of row y from offset x0, limitWidth dots at most, eight to a byte, leftmost in bit 7. */
    byte[] rowBytes(int y, int limitWidth) {
        int w = Math.min(width, limitWidth);
        byte[] row = new byte[(w + 7) / 8];
        for (int x = 0; x < w; x++) {
            if (isBlack(x, y)) {
                row[x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return row;
    }
}
