package com.starmicronics.starioextension;

import android.util.SparseArray;

/**
 * Left-hand (odd parity) digit set of UPC/EAN: seven modules per digit, '1' black.
 */
class LeftDigitPatterns extends SparseArray<String> {
    LeftDigitPatterns() {
        put(0, "0001101");
        put(1, "0011001");
        put(2, "0010011");
        put(3, "0111101");
        put(4, "0100011");
        put(5, "0110001");
        put(6, "0101111");
        put(7, "0111011");
        put(8, "0110111");
        put(9, "0001011");
    }
}
