package com.starmicronics.starioextension;

import java.util.List;

/**
 * Bold text: ESC E on, ESC F off. Raster output carries no text, so the raster form adds nothing
 * (as the raster builder does for underline and raw data).
 */
class EmphasisCommands {
    private EmphasisCommands() {
    }

    static void append(List<byte[]> builder, boolean enabled) {
        builder.add(new byte[]{0x1b, (byte) (enabled ? 0x45 : 0x46)});
    }

    static void appendRaster(List<byte[]> builder, boolean enabled) {
        // no text in raster mode
    }
}
