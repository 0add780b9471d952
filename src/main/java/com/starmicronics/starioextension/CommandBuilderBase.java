package com.starmicronics.starioextension;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the commands of a builder in call order (one byte array per command) and joins them for
 * getCommands.
 */
abstract class CommandBuilderBase implements ICommandBuilder {
    final List<byte[]> commands = new ArrayList<byte[]>();

    public CommandBuilderBase() {
    }

    /** Appends a picture; model is the printable width in dots, trim drops white row ends. */
    protected abstract void appendRasterImage(RasterImage image, int model, boolean trim);

    @Override
    public byte[] getCommands() {
        int length = 0;
        for (byte[] command : commands) {
            length += command.length;
        }
        byte[] all = new byte[length];
        int position = 0;
        for (byte[] command : commands) {
            System.arraycopy(command, 0, all, position, command.length);
            position += command.length;
        }
        return all;
    }
}
