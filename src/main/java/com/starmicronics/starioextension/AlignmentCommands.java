package com.starmicronics.starioextension;

import java.util.List;

/**
 * Line alignment: ESC GS a n with 0 left, 1 centre, 2 right. The raster form adds nothing (raster
 * symbols carry their own position).
 */
class AlignmentCommands {
    private AlignmentCommands() {
    }

    static void append(List<byte[]> builder, ICommandBuilder.AlignmentPosition alignment) {
        int n;
        switch (alignment) {
            case Center:
                n = 1;
                break;
            case Right:
                n = 2;
                break;
            case Left:
            default:
                n = 0;
                break;
        }
        builder.add(new byte[]{0x1b, 0x1d, 0x61, (byte) n});
    }

    static void appendRaster(List<byte[]> builder, ICommandBuilder.AlignmentPosition alignment) {
        // raster symbols carry their own position
    }
}
