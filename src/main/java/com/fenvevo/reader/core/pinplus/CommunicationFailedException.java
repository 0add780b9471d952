/*
 * Checked exception for a failed exchange, built from either a cause or a message.
 */
package com.fenvevo.reader.core.pinplus;

public class CommunicationFailedException extends Exception {

    public CommunicationFailedException(Throwable throwable) {
        super(throwable);
    }

    public CommunicationFailedException(String message) {
        super(message);
    }

}
