package com.fenvevo.reader.core.pinplus;

import java.io.ByteArrayOutputStream;

/**
 * Splits the stream at two EOM bytes in a row. The message handed on still ends with both EOM
 * bytes.
 */
public class PinPlusInputCacheManager implements CacheManager {

    // a message ends with this byte twice in a row
    private static final byte EOM = 14;

    private CacheManager.MessageCompleteListener mOnCompleteListener;
    private ByteArrayOutputStream mByteOut;
    /**
     * Held per instance and cleared by reset(). A pair of EOM
     * bytes split across two chunks is still detected.
     */
    private boolean sFirstHalfofEOMRead = false;

    public PinPlusInputCacheManager(MessageCompleteListener messageCompleteListener) {
        this.mOnCompleteListener = messageCompleteListener;
        mByteOut = new ByteArrayOutputStream();
    }

    @Override
    public void addChunk(byte[] chunkReceived) {
        for (int i =0; i < chunkReceived.length; i++) {
            mByteOut.write(chunkReceived[i]);
            if(chunkReceived[i] == EOM) {
                if(sFirstHalfofEOMRead) {
                    sFirstHalfofEOMRead = false;
                    byte[] message = mByteOut.toByteArray();
                    mByteOut.reset();
                    mOnCompleteListener.onMessageComplete(message);
                } else {
                    // first half of EOM
                    sFirstHalfofEOMRead = true;
                }
            } else {
                // Any other byte clears the flag, so the two EOM bytes must be adjacent.
                sFirstHalfofEOMRead = false;
            }
        }
    }

    @Override
    public void reset() {
        // Drops buffered bytes and clears the half-EOM flag.
        sFirstHalfofEOMRead = false;
        if (mByteOut != null) {
            mByteOut.reset();
        }
    }
}
