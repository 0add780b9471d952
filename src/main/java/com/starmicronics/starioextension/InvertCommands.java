package com.starmicronics.starioextension;

import java.util.List;

/**
 * White-on-black text: ESC 4 on, ESC 5 off. The raster form adds nothing (no text in raster mode).
 */
class InvertCommands {
    private InvertCommands() {
    }

    static void append(List<byte[]> builder, boolean enabled) {
        builder.add(new byte[]{0x1b, (byte) (enabled ? 0x34 : 0x35)});
    }

    static void appendRaster(List<byte[]> builder, boolean enabled) {
        // no text in raster mode
    }
}
