/*
 * Adds spacing and feed commands to a byte-array list. Each helper first clamps its value to
 * 0..255, so it fits in one byte or in at most three digits.
 */
package com.starmicronics.starioextension;

import java.util.Arrays;
import java.util.List;

class SpacingCommands {
    SpacingCommands() {
    }

    static void addCharacterSpace(List<byte[]> builder, int valueTwips) {
        if (valueTwips < 0) {
            valueTwips = 0;
        }
        if (valueTwips > 255) {
            valueTwips = 255;
        }
        // A clamped value of 0 adds nothing, so negative input adds nothing either.
        if (valueTwips != 0) {
            builder.add(new byte[]{27, 73, (byte) valueTwips});
        }
    }

    static void addUnitFeedRaster(List<byte[]> builder, int valueTwips) {
        if (valueTwips < 0) {
            valueTwips = 0;
        }
        if (valueTwips > 255) {
            valueTwips = 255;
        }
        if (valueTwips != 0) {
            // The value is written as ASCII digits followed by a NUL terminator
            byte[] commands = {27, 42, 114, 89, 0, 0, 0, 0};
            // Worked examples: 123 keeps all eight bytes, the digits 1, 2, 3 and then the NUL. 45
            // drops one byte, leaving 4, 5 and the NUL. 7 drops two bytes, leaving 7 and the NUL.
            if (valueTwips >= 100) {
                commands[4] = (byte) ((valueTwips / 100) + 48);
                int m = valueTwips % 100;
                commands[5] = (byte) ((m / 10) + 48);
                commands[6] = (byte) ((m % 10) + 48);
                // Each branch adds a trimmed copy rather than the local array itself.
                builder.add(Arrays.copyOf(commands, commands.length));
            } else if (valueTwips >= 10) {
                commands[4] = (byte) ((valueTwips / 10) + 48);
                commands[5] = (byte) ((valueTwips % 10) + 48);
                builder.add(Arrays.copyOf(commands, commands.length - 1));
            } else {
                commands[4] = (byte) (valueTwips + 48);
                builder.add(Arrays.copyOf(commands, commands.length - 2));
            }
        }
    }

    static void addUnitFeedDouble(List<byte[]> builder, int valueTwips) {
        if (valueTwips < 0) {
            valueTwips = 0;
        }
        if (valueTwips > 255) {
            valueTwips = 255;
        }
        // Holds the same three-byte command twice in one six-byte entry; 300 is written as 255 in
        // both halves.
        byte[] commands = new byte[6];
        commands[0] = 27;
        commands[1] = 74;
        commands[2] = (byte) valueTwips;
        commands[3] = 27;
        commands[4] = 74;
        commands[5] = (byte) valueTwips;
        builder.add(commands);
    }

    static void addUnitFeed(List<byte[]> builder, int valueTwips) {
        if (valueTwips < 0) {
            valueTwips = 0;
        }
        if (valueTwips > 255) {
            valueTwips = 255;
        }
        // Unlike addCharacterSpace, zero is not skipped: 0 still adds a command with a 0 value
        // byte.
        builder.add(new byte[]{27, 74, (byte) valueTwips});
    }
}
