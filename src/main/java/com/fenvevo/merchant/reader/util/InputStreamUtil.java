package com.fenvevo.merchant.reader.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading streams into byte arrays.
 */
public final class InputStreamUtil {

    private static final int BUFFER_SIZE = 8192;

    private InputStreamUtil() {
    }

    /**
     * Everything left in the stream.
     */
    public static byte[] getBytesFromInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * The next maxBytes bytes, fewer only at the end of the stream (an empty array there).
     */
    public static byte[] getBytesFromInputStream(InputStream inputStream, int maxBytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(0, maxBytes));
        byte[] buffer = new byte[Math.min(BUFFER_SIZE, Math.max(1, maxBytes))];
        int remaining = maxBytes;
        while (remaining > 0) {
            int read = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read == -1) {
                break;
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }
}
