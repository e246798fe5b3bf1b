package com.zalsania.netx.cdt.shared.crypto;

/**
 * A cryptographic key.
 */
public abstract class Key {

    /**
     * Gets the key strength.
     *
     * @return The key strength in bits.
     */
    public abstract int getKeyStrength();

    /**
     * Gets the algorithm of this key.
     *
     * @return The key algorithm.
     */
    public abstract KeyAlgorithm getAlgorithm();

    /**
     * Gets the DER encoding of this key.
     *
     * @return The encoded key.
     */
    public abstract byte[] getEncoded();

    /**
     * Gets the PEM encoding of this key.
     *
     * @return The key as PEM text.
     */
    public abstract String getEncodedString();
}
