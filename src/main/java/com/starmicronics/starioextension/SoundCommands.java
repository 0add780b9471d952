package com.starmicronics.starioextension;

import java.util.List;

/**
 * Sounds an external buzzer: ESC GS BEL m t1 t2 (m channel 1 or 2, t1 on and t2 off time in 20 ms
 * units), once per repeat (1..20).
 */
class SoundCommands {
    private static final int ON_TIME = 10;
    private static final int OFF_TIME = 10;

    private SoundCommands() {
    }

    static void append(List<byte[]> builder, ICommandBuilder.SoundChannel channel, int repeat) {
        int times = Math.max(1, Math.min(20, repeat));
        byte m = (byte) (channel == ICommandBuilder.SoundChannel.No2 ? 2 : 1);
        for (int i = 0; i < times; i++) {
            builder.add(new byte[]{0x1b, 0x1d, 0x07, m, ON_TIME, OFF_TIME});
        }
    }
}
