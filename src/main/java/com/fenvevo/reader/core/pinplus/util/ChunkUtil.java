/*
 * Splits an array into consecutive copies of at most chunkSize bytes. For example, 10 bytes with
 * size 4 give 4, 4 and 2, and empty input gives an empty list.
 */
package com.fenvevo.reader.core.pinplus.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChunkUtil {

    public static List<byte[]> chunk(byte[] data, int chunkSize) {
        List<byte[]> chunks = new ArrayList<byte[]>();
        for (int i = 0; i < data.length; i += chunkSize) {
            chunks.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + chunkSize)));
        }
        return chunks;
    }
}
