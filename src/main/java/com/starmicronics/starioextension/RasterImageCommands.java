package com.starmicronics.starioextension;

import java.util.List;

/**
 * Pictures. model is the printable width in dots (wider pictures are cut at the right; 0 or less
 * means no limit); trim leaves out the white rows above and below the picture (and, in raster
 * mode, the white bytes at the end of each row).
 *   append: Star Line raster graphics, ESC GS S 1 xL xH yL yH 0 followed by the rows (x in bytes).
 *   appendAlternate: dot-impact bit image, one ESC K nL nH band of 8 dot rows (a byte per column,
 *   top dot in bit 7) followed by an 8-dot feed (ESC J 8) per band.
 *   appendRaster: one raster line per row, b nL nH data.
 */
class RasterImageCommands {
    private RasterImageCommands() {
    }

    private static int limit(RasterImage image, int model) {
        return model > 0 ? Math.min(model, image.width) : image.width;
    }

    private static int firstRow(RasterImage image, int width, boolean trim) {
        if (!trim) {
            return 0;
        }
        for (int y = 0; y < image.height; y++) {
            if (!isWhite(image.rowBytes(y, width))) {
                return y;
            }
        }
        return image.height;
    }

    private static int endRow(RasterImage image, int width, boolean trim, int first) {
        if (!trim) {
            return image.height;
        }
        for (int y = image.height - 1; y >= first; y--) {
            if (!isWhite(image.rowBytes(y, width))) {
                return y + 1;
            }
        }
        return first;
    }

    private static boolean isWhite(byte[] row) {
        for (byte b : row) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    static void append(List<byte[]> builder, RasterImage image, int model, boolean trim) {
        if (image == null) {
            return;
        }
        int width = limit(image, model);
        int first = firstRow(image, width, trim);
        int end = endRow(image, width, trim, first);
        int rows = end - first;
        int bytesPerRow = (width + 7) / 8;
        if (rows <= 0 || bytesPerRow == 0) {
            return;
        }
        byte[] command = new byte[9 + bytesPerRow * rows];
        command[0] = 0x1b;
        command[1] = 0x1d;
        command[2] = 0x53;
        command[3] = 0x01;
        command[4] = (byte) (bytesPerRow & 0xFF);
        command[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        command[6] = (byte) (rows & 0xFF);
        command[7] = (byte) ((rows >> 8) & 0xFF);
        // n = 0: normal size
        command[8] = 0x00;
        int position = 9;
        for (int y = first; y < end; y++) {
            byte[] row = image.rowBytes(y, width);
            System.arraycopy(row, 0, command, position, row.length);
            position += bytesPerRow;
        }
        builder.add(command);
    }

    static void appendAlternate(List<byte[]> builder, RasterImage image, int model, boolean trim) {
        if (image == null) {
            return;
        }
        int width = limit(image, model);
        int first = firstRow(image, width, trim);
        int end = endRow(image, width, trim, first);
        if (end <= first || width == 0) {
            return;
        }
        for (int top = first; top < end; top += 8) {
            byte[] band = new byte[4 + width];
            band[0] = 0x1b;
            band[1] = 0x4b;
            band[2] = (byte) (width & 0xFF);
            band[3] = (byte) ((width >> 8) & 0xFF);
            for (int x = 0; x < width; x++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int y = top + bit;
                    if (y < end && image.isBlack(x, y)) {
                        value |= 0x80 >> bit;
                    }
                }
                band[4 + x] = (byte) value;
            }
            builder.add(band);
            SpacingCommands.addUnitFeed(builder, 8);
        }
    }

    static void appendRaster(List<byte[]> builder, RasterImage image, int model, boolean trim) {
        appendRasterAt(builder, image, 0, model, trim);
    }

    /** Raster lines of the picture shifted right by position dots. */
    static void appendRasterAt(List<byte[]> builder, RasterImage image, int position, int model, boolean trim) {
        if (image == null) {
            return;
        }
        int offset = Math.max(0, position);
        if (model > 0 && offset >= model) {
            return;
        }
        int width = limit(image, model > 0 ? Math.max(0, model - offset) : 0);
        int first = firstRow(image, width, trim);
        int end = endRow(image, width, trim, first);
        int totalBytes = (offset + width + 7) / 8;
        for (int y = first; y < end; y++) {
            byte[] line = new byte[totalBytes];
            for (int x = 0; x < width; x++) {
                if (image.isBlack(x, y)) {
                    int dot = x + offset;
                    line[dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
            }
            int used = line.length;
            if (trim) {
                while (used > 0 && line[used - 1] == 0) {
                    used--;
                }
            }
            byte[] command = new byte[3 + used];
            command[0] = 0x62;
            command[1] = (byte) (used & 0xFF);
            command[2] = (byte) ((used >> 8) & 0xFF);
            System.arraycopy(line, 0, command, 3, used);
            builder.add(command);
        }
    }
}
