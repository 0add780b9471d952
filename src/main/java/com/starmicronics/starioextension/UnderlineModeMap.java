/*
 * Maps the underline flag to a mode byte: false to 48, true to 49.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

final class UnderlineModeMap extends HashMap<Boolean, Byte> {
    UnderlineModeMap() {
        put(Boolean.FALSE, Byte.valueOf((byte) 48));
        put(Boolean.TRUE, Byte.valueOf((byte) 49));
    }
}
