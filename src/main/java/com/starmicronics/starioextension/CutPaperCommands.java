package com.starmicronics.starioextension;

import java.util.List;

/**
 * Paper cut: ESC d n with 0 full cut, 1 partial cut, 2 full cut after feeding to the cutter,
 * 3 partial cut after feeding. In raster mode the cut is made between quitting and re-entering
 * raster mode.
 */
class CutPaperCommands {
    private CutPaperCommands() {
    }

    private static int mode(ICommandBuilder.CutPaperAction action) {
        switch (action) {
            case PartialCut:
                return 1;
            case FullCutWithFeed:
                return 2;
            case PartialCutWithFeed:
                return 3;
            case FullCut:
            default:
                return 0;
        }
    }

    static void append(List<byte[]> builder, ICommandBuilder.CutPaperAction action) {
        builder.add(new byte[]{0x1b, 0x64, (byte) mode(action)});
    }

    static void appendRaster(List<byte[]> builder, ICommandBuilder.CutPaperAction action) {
        EndDocumentCommands.quitRaster(builder);
        append(builder, action);
        BeginDocumentCommands.enterRaster(builder);
    }
}
