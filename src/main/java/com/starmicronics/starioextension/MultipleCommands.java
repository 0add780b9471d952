package com.starmicronics.starioextension;

import java.util.List;

/**
 * Character magnification: ESC i n1 n2 with n1 = height - 1 and n2 = width - 1, each 1..6 times.
 * The raster form adds nothing (no text in raster mode).
 */
class MultipleCommands {
    private MultipleCommands() {
    }

    private static int clamp(int value) {
        return Math.max(1, Math.min(6, value));
    }

    static void append(List<byte[]> builder, int width, int height) {
        builder.add(new byte[]{0x1b, 0x69, (byte) (clamp(height) - 1), (byte) (clamp(width) - 1)});
    }

    static void appendRaster(List<byte[]> builder, int width, int height) {
        // no text in raster mode
    }
}
