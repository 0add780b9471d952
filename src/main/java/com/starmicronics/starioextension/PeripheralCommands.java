package com.starmicronics.starioextension;

import java.util.List;

/**
 * Drives the cash drawer connector: ESC BEL n1 n2 sets the pulse (n1 on time, n2 off time, 10 ms
 * units), then BEL fires channel 1 or SUB channel 2. time is the on time in milliseconds.
 */
class PeripheralCommands {
    private static final int OFF_TIME = 20;

    private PeripheralCommands() {
    }

    static void append(List<byte[]> builder, ICommandBuilder.PeripheralChannel channel, int time) {
        int onTime = Math.max(1, Math.min(127, time / 10));
        builder.add(new byte[]{0x1b, 0x07, (byte) onTime, (byte) OFF_TIME});
        builder.add(new byte[]{(byte) (channel == ICommandBuilder.PeripheralChannel.No2 ? 0x1a : 0x07)});
    }
}
