/*
 * Contract for buffering incoming reader bytes and reporting each completed message.
 */
package com.fenvevo.reader.core.pinplus;

public interface CacheManager {

    void addChunk(byte[] chunk);
    void reset();

    interface MessageCompleteListener {
        void onMessageComplete(byte[] message);
    }
}
