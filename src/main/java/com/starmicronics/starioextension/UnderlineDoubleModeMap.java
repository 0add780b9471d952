/*
 * Maps the underline flag to its mode byte for the double variant: false to 48, true to 50.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

final class UnderlineDoubleModeMap extends HashMap<Boolean, Byte> {
    UnderlineDoubleModeMap() {
        put(Boolean.FALSE, Byte.valueOf((byte) 48));
        put(Boolean.TRUE, Byte.valueOf((byte) 50));
    }
}
