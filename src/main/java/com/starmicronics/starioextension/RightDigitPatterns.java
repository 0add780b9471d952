package com.starmicronics.starioextension;

import android.util.SparseArray;

/**
 * Right-hand digit set of UPC/EAN (the left set with black and white swapped).
 */
class RightDigitPatterns extends SparseArray<String> {
    RightDigitPatterns() {
        put(0, "1110010");
        put(1, "1100110");
        put(2, "1101100");
        put(3, "1000010");
        put(4, "1011100");
        put(5, "1001110");
        put(6, "1010000");
        put(7, "1000100");
        put(8, "1001000");
        put(9, "1110100");
    }
}
