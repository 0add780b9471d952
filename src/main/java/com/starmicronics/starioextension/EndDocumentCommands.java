package com.starmicronics.starioextension;

import java.util.List;

/**
 * Closes a document with ETB, which the printer counts once everything before it has printed
 * (the ETB counter of the status). Raster: ESC * r B (quit raster mode) first.
 */
class EndDocumentCommands {
    private static final byte ETB = 0x17;

    private EndDocumentCommands() {
    }

    static void append(List<byte[]> builder) {
        builder.add(new byte[]{ETB});
    }

    static void appendRaster(List<byte[]> builder) {
        quitRaster(builder);
        builder.add(new byte[]{ETB});
    }

    /** ESC * r B: quit raster mode. */
    static void quitRaster(List<byte[]> builder) {
        builder.add(new byte[]{0x1b, 0x2a, 0x72, 0x42});
    }
}
