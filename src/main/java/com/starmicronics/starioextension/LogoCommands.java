package com.starmicronics.starioextension;

import java.util.List;

/**
 * Prints a logo stored in the printer (number 1..255) in a size 0 normal, 1 double width,
 * 2 double height, 3 both: ESC FS p n m. Dot-impact printers take FS p n m. In raster mode the
 * logo prints between quitting and re-entering raster mode.
 */
class LogoCommands {
    private LogoCommands() {
    }

    private static int size(ICommandBuilder.LogoSize size) {
        switch (size) {
            case DoubleWidth:
                return 1;
            case DoubleHeight:
                return 2;
            case DoubleWidthDoubleHeight:
                return 3;
            case Normal:
            default:
                return 0;
        }
    }

    private static int number(int number) {
        return Math.max(1, Math.min(255, number));
    }

    static void append(List<byte[]> builder, ICommandBuilder.LogoSize logoSize, int number) {
        builder.add(new byte[]{0x1b, 0x1c, 0x70, (byte) number(number), (byte) size(logoSize)});
    }

    static void appendAlternate(List<byte[]> builder, ICommandBuilder.LogoSize logoSize, int number) {
        builder.add(new byte[]{0x1c, 0x70, (byte) number(number), (byte) size(logoSize)});
    }

    static void appendRaster(List<byte[]> builder, ICommandBuilder.LogoSize logoSize, int number) {
        EndDocumentCommands.quitRaster(builder);
        append(builder, logoSize, number);
        BeginDocumentCommands.enterRaster(builder);
    }
}
