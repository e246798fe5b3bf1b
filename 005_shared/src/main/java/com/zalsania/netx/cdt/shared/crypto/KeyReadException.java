package com.zalsania.netx.cdt.shared.crypto;

/**
 * Thrown when a key could not be read or decoded.
 */
public class KeyReadException extends KeyException {

    private static final long serialVersionUID = 1L;

    public KeyReadException(String message) {
        super(message);
    }

    /**
     * Keeps the parser or I/O failure as the cause so its detail survives.
     */
    public KeyReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
