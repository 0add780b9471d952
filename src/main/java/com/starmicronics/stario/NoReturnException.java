package com.starmicronics.stario;

/**
 * Raised while a status frame is being read from a port when fewer bytes came back than the
 * frame announced. AmountRead holds how many bytes the short read gave.
 */
class NoReturnException extends Exception {
    private static final long serialVersionUID = 1L;

    public int AmountRead = 0;

    NoReturnException(String message) {
        super(message);
    }
}
