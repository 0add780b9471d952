/*
 * Adds underline commands, looking up the last byte for the flag in a small Boolean-to-Byte map
 * that is built fresh on each call.
 */
package com.starmicronics.starioextension;

import java.util.List;
import java.util.Map;

class UnderlineCommands {
    UnderlineCommands() {
    }

    static void appendUnderLine(List<byte[]> builder, boolean enabled) {
        builder.add(new byte[]{27, 45, new UnderlineModeMap().get(Boolean.valueOf(enabled)).byteValue()});
    }

    static void appendNoUnderLine(List<byte[]> builder, boolean enabled) {
    }

    static void appendUnderLineDouble(List<byte[]> builder, boolean enabled) {
        // The same mode byte goes into two commands that differ only in their first byte.
        Map<Boolean, Byte> mode = new UnderlineDoubleModeMap();
        builder.add(new byte[]{27, 45, mode.get(Boolean.valueOf(enabled)).byteValue()});
        builder.add(new byte[]{28, 45, mode.get(Boolean.valueOf(enabled)).byteValue()});
    }

    static void appendUnderLineThick(List<byte[]> builder, boolean enabled) {
        // Uses the same byte values as the double map, but adds only one command.
        builder.add(new byte[]{27, 45, new UnderlineThickModeMap().get(Boolean.valueOf(enabled)).byteValue()});
    }
}
