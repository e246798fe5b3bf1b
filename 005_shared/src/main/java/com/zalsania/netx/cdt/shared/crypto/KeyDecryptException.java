package com.zalsania.netx.cdt.shared.crypto;

/**
 * Thrown when an encrypted key could not be decrypted.
 */
public class KeyDecryptException extends KeyException {

    private static final long serialVersionUID = 1L;

    /**
     * A subclass of KeyException, so a single catch of KeyException covers it.
     */
    public KeyDecryptException(String message) {
        super(message);
    }
}
