package com.starmicronics.starioextension;

import java.util.List;

/**
 * PDF417: ESC GS x S 0 n p1 p2 (size: n 1 = p1 rows and p2 columns, 0 = chosen by the printer
 * when both are 0), ESC GS x S 1 n p (error correction level p 0..8), ESC GS x S 2 n (module width
 * 1..10 dots), ESC GS x S 3 n (module aspect 1..10), ESC GS x D nL nH data, ESC GS x P (print).
 * In raster mode the symbol prints between quitting and re-entering raster mode, at the given
 * dot position.
 */
class Pdf417Commands {
    private Pdf417Commands() {
    }

    static void append(List<byte[]> builder, byte[] data, int column, int row, ICommandBuilder.Pdf417Level level, int module, int aspect) {
        if (data == null || data.length == 0) {
            return;
        }
        int rows = Math.max(0, Math.min(90, row));
        int columns = Math.max(0, Math.min(30, column));
        int sizeMode = (rows == 0 && columns == 0) ? 0 : 1;
        builder.add(new byte[]{0x1b, 0x1d, 0x78, 0x53, 0x30, (byte) sizeMode, (byte) rows, (byte) columns});
        builder.add(new byte[]{0x1b, 0x1d, 0x78, 0x53, 0x31, 0x00, (byte) level.ordinal()});
        builder.add(new byte[]{0x1b, 0x1d, 0x78, 0x53, 0x32, (byte) Math.max(1, Math.min(10, module))});
        builder.add(new byte[]{0x1b, 0x1d, 0x78, 0x53, 0x33, (byte) Math.max(1, Math.min(10, aspect))});
        int length = Math.min(0xFFFF, data.length);
        byte[] store = new byte[6 + length];
        store[0] = 0x1b;
        store[1] = 0x1d;
        store[2] = 0x78;
        store[3] = 0x44;
        store[4] = (byte) (length & 0xFF);
        store[5] = (byte) ((length >> 8) & 0xFF);
        System.arraycopy(data, 0, store, 6, length);
        builder.add(store);
        builder.add(new byte[]{0x1b, 0x1d, 0x78, 0x50});
    }

    static void appendRaster(List<byte[]> builder, byte[] data, int column, int row, ICommandBuilder.Pdf417Level level, int module, int aspect, int position) {
        if (data == null || data.length == 0) {
            return;
        }
        EndDocumentCommands.quitRaster(builder);
        AbsolutePositionCommands.append(builder, position);
        append(builder, data, column, row, level, module, aspect);
        BeginDocumentCommands.enterRaster(builder);
    }
}
