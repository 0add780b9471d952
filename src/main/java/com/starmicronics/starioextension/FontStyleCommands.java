package com.starmicronics.starioextension;

import java.util.List;

/**
 * Font: ESC RS F n with 0 = font A, 1 = font B. The raster form adds nothing (no text in raster
 * mode).
 */
class FontStyleCommands {
    private FontStyleCommands() {
    }

    static void append(List<byte[]> builder, ICommandBuilder.FontStyleType type) {
        builder.add(new byte[]{0x1b, 0x1e, 0x46, (byte) (type == ICommandBuilder.FontStyleType.B ? 1 : 0)});
    }

    static void appendRaster(List<byte[]> builder, ICommandBuilder.FontStyleType type) {
        // no text in raster mode
    }
}
