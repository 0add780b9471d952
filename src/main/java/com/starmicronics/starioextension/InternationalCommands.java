package com.starmicronics.starioextension;

import java.util.List;

/**
 * International character set: ESC R n (n = the set's number). The raster form adds nothing (no
 * text in raster mode).
 */
class InternationalCommands {
    private InternationalCommands() {
    }

    static void append(List<byte[]> builder, ICommandBuilder.InternationalType type) {
        builder.add(new byte[]{0x1b, 0x52, (byte) type.ordinal()});
    }

    static void appendRaster(List<byte[]> builder, ICommandBuilder.InternationalType type) {
        // no text in raster mode
    }
}
