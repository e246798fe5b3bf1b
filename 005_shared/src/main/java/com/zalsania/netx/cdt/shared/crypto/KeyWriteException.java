package com.zalsania.netx.cdt.shared.crypto;

/**
 * Thrown when a key could not be written.
 */
public class KeyWriteException extends KeyException {

    private static final long serialVersionUID = 1L;

    public KeyWriteException(String message) {
        super(message);
    }

    public KeyWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
