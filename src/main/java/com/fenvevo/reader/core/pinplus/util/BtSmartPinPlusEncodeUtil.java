/*
 * Byte-stuffs and unstuffs reader data so that 0x00 and a few control bytes never appear raw, and
 * each encoded block ends with a two-byte end marker. decode restores the payload bytes that
 * encode produced and drops the marker.
 */
package com.fenvevo.reader.core.pinplus.util;

import java.io.ByteArrayOutputStream;

public class BtSmartPinPlusEncodeUtil {

    public static byte[] encode(final byte[] chunk) {
        return encode(chunk, false);
    }

    public static byte[] encode(final byte[] chunk, boolean failedBlock) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (byte aChunk : chunk) {
            // 0x00 becomes the single byte 0x0C. The five control bytes become 0x0E followed by
            // the byte with its high nibble set, so 0x0D turns into 0x0E 0xFD.
            switch (aChunk) {
                case 0x00:
                    baos.write(0x0C);
                    break;
                case 0x0C:
                case 0x0D:
                case 0x08:
                case 0x0A:
                case 0x0E:
                    baos.write(0x0E);//escape character
                    baos.write(0xF0 | aChunk);//escaped control character
                    break;
                default:
                    baos.write(aChunk);
                    break;
            }
        }
        //add end of stream (EOS)
        baos.write(0x0E);
        // The end marker is 0x0E 0x0E, or 0x0E 0x0F when failedBlock is set.
        if (failedBlock) {
            baos.write(0x0F);
        } else {
            baos.write(0x0E);
        }

        return baos.toByteArray();
    }

    public static byte[] decode(final byte[] chunk) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean nextByteIsControl = false;
        for (int i = 0; i < chunk.length; i++) {
            // For the byte after 0x0E, the marker bytes 0x0E and 0x0F are dropped and any other
            // byte keeps only its low nibble, so 0xFD decodes to 0x0D. Decoding continues past a
            // marker.
            if (nextByteIsControl) {
                if (chunk[i] != 0x0E && chunk[i] != 0x0F) {//EOS
                    baos.write(chunk[i] & 0x0F);
                }
                nextByteIsControl = false;
            } else if (chunk[i] == 0x0C) {
                baos.write(0x00);
            } else if (chunk[i] == 0x0E) {
                nextByteIsControl = true;
            } else {
                baos.write(chunk[i]);
            }
        }
        return baos.toByteArray();
    }
}
