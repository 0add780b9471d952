/*
 * Reassembles complete reader messages from byte chunks that can arrive in any size. addChunk
 * appends each chunk to mResponseCache, and checkCacheForMessages reads the expected message
 * length from the header at the front of the cache. Once that many bytes are present, it cuts them
 * off, hands them to the listener and checks again, so a chunk holding several messages produces
 * several callbacks in order. A partial message stays cached until later chunks complete it or
 * reset empties the cache.
 */
package com.fenvevo.reader.core.pinplus;

import com.fenvevo.reader.core.pinplus.model.CardReaderParseErrorException;
import com.fenvevo.reader.core.pinplus.util.Utils;
import com.fenvevo.reader.core.utils.HexUtils;

import java.util.Arrays;

public class AirInputCacheManager implements CacheManager {

    private static final int FRAME_PREFIX_LENGTH = 3;
    private static final int PROTECTED_SUFFIX_LENGTH = 4;

    public MessageCompleteListener mMessageListener;
    public byte[] mResponseCache;

    public AirInputCacheManager(MessageCompleteListener messageListener) {
        this.mMessageListener = messageListener;
        reset();
    }

    private void checkCacheForMessages() {
        new StringBuilder().append("Bytes in Cache: (").append(mResponseCache.length).append(")")
                .append(HexUtils.bsToString(mResponseCache));

        if (mResponseCache.length == 0) {
            return;
        }

        // Stays 0 when the header cannot be parsed yet, which leaves the cache untouched until
        // more bytes arrive.
        int header2Length = 0;
        try {
            header2Length = Utils.getPayloadLengthForFramedMessageFromHeader(mResponseCache);
        } catch (CardReaderParseErrorException e) {
            new StringBuilder().append("Could not determine message length - ").append(e.getMessage());
        }

        if (header2Length > 0) {
            int prefix = Utils.getExpectedCommandHeaderPlusProtocolHeaderLength(mResponseCache);
            // Example: header part of 2 bytes, payload of 10, protected message: 2 + 3 + 10 + 4 =
            // 19; a 25-byte cache then yields one 19-byte message and keeps 6 bytes.
            int expectedResponseLength = prefix + FRAME_PREFIX_LENGTH + header2Length;
            if (Utils.isProtected(mResponseCache, true)) {
                expectedResponseLength += PROTECTED_SUFFIX_LENGTH;
            }

            String.format("Message length parsed, expecting %s bytes", expectedResponseLength);
            if (expectedResponseLength > 0 && mResponseCache.length >= expectedResponseLength) {

                //this is a complete message
                byte[] message = Arrays.copyOf(mResponseCache, expectedResponseLength);
                //drop the message from the cache
                mResponseCache = Arrays.copyOfRange(mResponseCache, expectedResponseLength, mResponseCache.length);

                String.format("Message complete, sending: %s Remaining bytes: %s", HexUtils.bsToString(message), HexUtils.bsToString(mResponseCache));

                // Runs inside addChunk's synchronized block, on the thread that delivered the
                // chunk.
                mMessageListener.onMessageComplete(message);

                //check for consequent messages:
                checkCacheForMessages();
            }
        }
    }

    @Override
    public synchronized void addChunk(byte[] chunkReceived) {
        mResponseCache = Utils.concatByteArrays(mResponseCache, chunkReceived);
        checkCacheForMessages();
    }

    @Override
    public void reset() {
        this.mResponseCache = new byte[0];
    }
}
