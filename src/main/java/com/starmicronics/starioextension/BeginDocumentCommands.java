package com.starmicronics.starioextension;

import java.util.List;

/**
 * Opens a document. Star Line: ESC @ (printer back to its defaults). Raster: ESC * r R
 * (initialize raster mode) and ESC * r A (enter raster mode).
 */
class BeginDocumentCommands {
    private BeginDocumentCommands() {
    }

    static void append(List<byte[]> builder) {
        builder.add(new byte[]{0x1b, 0x40});
    }

    static void appendRaster(List<byte[]> builder) {
        builder.add(new byte[]{0x1b, 0x2a, 0x72, 0x52});
        enterRaster(builder);
    }

    /** ESC * r A: enter raster mode. */
    static void enterRaster(List<byte[]> builder) {
        builder.add(new byte[]{0x1b, 0x2a, 0x72, 0x41});
    }
}
