package com.starmicronics.starioextension;

import java.util.List;

/**
 * Space right of every character, in dots 0..15: ESC SP n.
 */
class CharacterSpaceCommands {
    private CharacterSpaceCommands() {
    }

    static void append(List<byte[]> builder, int space) {
        int n = Math.max(0, Math.min(15, space));
        builder.add(new byte[]{0x1b, 0x20, (byte) n});
    }

    static void appendRaster(List<byte[]> builder, int space) {
        // no text in raster mode
    }
}
