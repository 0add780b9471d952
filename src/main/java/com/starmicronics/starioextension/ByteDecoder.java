package com.starmicronics.starioextension;

/**
 * Byte helpers for replies read from a printer.
 */
class ByteDecoder {
    private ByteDecoder() {
    }

    /** The byte as a value 0..255. */
    static int toUnsignedInt(byte b) {
        return b & 0xFF;
    }
}
