package com.starmicronics.starioextension;

import java.util.List;

/**
 * Line pitch: ESC 0 for 3 mm (24 dots or less asked), ESC z 1 for 4 mm (more). Raster output has
 * no text lines, so the raster form adds nothing.
 */
class LineSpaceCommands {
    private LineSpaceCommands() {
    }

    static void append(List<byte[]> builder, int space) {
        if (space <= 24) {
            builder.add(new byte[]{0x1b, 0x30});
        } else {
            builder.add(new byte[]{0x1b, 0x7a, 0x31});
        }
    }

    static void appendRaster(List<byte[]> builder, int space) {
        // no text lines in raster mode
    }
}
