package com.starmicronics.starioextension;

import java.util.List;

/**
 * Printer initialization: ESC @. Raster: ESC * r R (initialize raster mode settings).
 */
class InitializationCommands {
    private InitializationCommands() {
    }

    static void append(List<byte[]> builder, ICommandBuilder.InitializationType type) {
        builder.add(new byte[]{0x1b, 0x40});
    }

    static void appendRaster(List<byte[]> builder, ICommandBuilder.InitializationType type) {
        builder.add(new byte[]{0x1b, 0x2a, 0x72, 0x52});
    }
}
