package com.starmicronics.stario;

/**
 * Error raised by every port operation of the SDK (open, write, read, status, checked block,
 * close, search). The message tells the caller what failed.
 */
public class StarIOPortException extends Exception {
    private static final long serialVersionUID = 1L;

    public StarIOPortException(String message) {
        super(message);
    }
}
