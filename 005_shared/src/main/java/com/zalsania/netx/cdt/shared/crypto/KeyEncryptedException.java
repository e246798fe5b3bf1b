package com.zalsania.netx.cdt.shared.crypto;

/**
 * Thrown when a key is encrypted and no password was given.
 */
public class KeyEncryptedException extends KeyException {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike KeyDecryptException, this means no password was supplied at all.
     */
    public KeyEncryptedException(String message) {
        super(message);
    }
}
