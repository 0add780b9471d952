package com.starmicronics.starioextension;

import java.util.List;

/**
 * Bytes the caller gives (text in the printer's code page, or its own commands), unchanged.
 */
class RawDataCommands {
    private RawDataCommands() {
    }

    static void append(List<byte[]> builder, byte data) {
        builder.add(new byte[]{data});
    }

    static void append(List<byte[]> builder, byte[] data) {
        if (data != null && data.length > 0) {
            builder.add(data.clone());
        }
    }
}
