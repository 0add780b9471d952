package com.starmicronics.starioextension;

import java.util.List;

/**
 * QR code: ESC GS y S 0 n (model 1 or 2), ESC GS y S 1 n (error correction L 0, M 1, Q 2, H 3),
 * ESC GS y S 2 n (cell size 1..8 dots), ESC GS y D 1 0 nL nH data (store, automatic mode
 * analysis), ESC GS y P (print). In raster mode the code prints between quitting and re-entering
 * raster mode, at the given dot position.
 */
class QrCodeCommands {
    private QrCodeCommands() {
    }

    static void append(List<byte[]> builder, byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell) {
        if (data == null || data.length == 0) {
            return;
        }
        int size = Math.max(1, Math.min(8, cell));
        int length = Math.min(0xFFFF, data.length);
        builder.add(new byte[]{0x1b, 0x1d, 0x79, 0x53, 0x30, (byte) (model == ICommandBuilder.QrCodeModel.No1 ? 1 : 2)});
        builder.add(new byte[]{0x1b, 0x1d, 0x79, 0x53, 0x31, (byte) level.ordinal()});
        builder.add(new byte[]{0x1b, 0x1d, 0x79, 0x53, 0x32, (byte) size});
        byte[] store = new byte[8 + length];
        store[0] = 0x1b;
        store[1] = 0x1d;
        store[2] = 0x79;
        store[3] = 0x44;
        store[4] = 0x31;
        store[5] = 0x00;
        store[6] = (byte) (length & 0xFF);
        store[7] = (byte) ((length >> 8) & 0xFF);
        System.arraycopy(data, 0, store, 8, length);
        builder.add(store);
        builder.add(new byte[]{0x1b, 0x1d, 0x79, 0x50});
    }

    static void appendRaster(List<byte[]> builder, byte[] data, ICommandBuilder.QrCodeModel model, ICommandBuilder.QrCodeLevel level, int cell, int position) {
        if (data == null || data.length == 0) {
            return;
        }
        EndDocumentCommands.quitRaster(builder);
        AbsolutePositionCommands.append(builder, position);
        append(builder, data, model, level, cell);
        BeginDocumentCommands.enterRaster(builder);
    }
}
