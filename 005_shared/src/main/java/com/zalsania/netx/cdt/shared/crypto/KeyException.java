package com.zalsania.netx.cdt.shared.crypto;

/**
 * Base class of all exceptions raised while reading, decrypting or writing keys.
 */
public class KeyException extends Exception {

    private static final long serialVersionUID = 1L;

    public KeyException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying library or I/O failure as the cause for diagnosis.
     */
    public KeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
