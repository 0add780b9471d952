package com.starmicronics.starioextension;

import java.util.List;

/**
 * Line feeds: LF per line. In raster mode a line is a 24-dot feed (ESC * r Y n NUL, at most 255
 * dots a command).
 */
class LineFeedCommands {
    static final int RASTER_LINE_DOTS = 24;

    private LineFeedCommands() {
    }

    static void append(List<byte[]> builder) {
        builder.add(new byte[]{0x0a});
    }

    static void append(List<byte[]> builder, int lines) {
        if (lines <= 0) {
            return;
        }
        byte[] feeds = new byte[lines];
        for (int i = 0; i < lines; i++) {
            feeds[i] = 0x0a;
        }
        builder.add(feeds);
    }

    static void appendRaster(List<byte[]> builder) {
        appendRaster(builder, 1);
    }

    static void appendRaster(List<byte[]> builder, int lines) {
        int dots = Math.max(0, lines) * RASTER_LINE_DOTS;
        while (dots > 0) {
            int step = Math.min(255, dots);
            SpacingCommands.addUnitFeedRaster(builder, step);
            dots -= step;
        }
    }
}
