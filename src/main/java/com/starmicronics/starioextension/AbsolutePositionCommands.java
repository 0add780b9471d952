package com.starmicronics.starioextension;

import java.util.List;

/**
 * Moves the print position to a dot column from the left margin: ESC GS A nL nH. In raster mode
 * the builder hands positions to the symbol commands themselves, so the raster form adds nothing.
 */
class AbsolutePositionCommands {
    private AbsolutePositionCommands() {
    }

    static void append(List<byte[]> builder, int position) {
        int dots = Math.max(0, Math.min(0xFFFF, position));
        builder.add(new byte[]{0x1b, 0x1d, 0x41, (byte) (dots & 0xFF), (byte) ((dots >> 8) & 0xFF)});
    }

    static void appendRaster(List<byte[]> builder, int position) {
        // raster symbols carry their own position
    }
}
