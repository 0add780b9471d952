package com.starmicronics.starioextension;

import java.util.List;

/**
 * Code page of the text bytes: ESC GS t n (n = the code page's number). The raster form adds
 * nothing (no text in raster mode).
 */
class CodePageCommands {
    private CodePageCommands() {
    }

    static void append(List<byte[]> builder, ICommandBuilder.CodePageType type) {
        builder.add(new byte[]{0x1b, 0x1d, 0x74, (byte) type.number});
    }

    static void appendRaster(List<byte[]> builder, ICommandBuilder.CodePageType type) {
        // no text in raster mode
    }
}
