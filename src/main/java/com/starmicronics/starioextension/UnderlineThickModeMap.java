/*
 * Maps the flag for thick underline: false to 48, true to 50, the same pairs as the double map.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

final class UnderlineThickModeMap extends HashMap<Boolean, Byte> {
    UnderlineThickModeMap() {
        put(Boolean.FALSE, Byte.valueOf((byte) 48));
        put(Boolean.TRUE, Byte.valueOf((byte) 50));
    }
}
