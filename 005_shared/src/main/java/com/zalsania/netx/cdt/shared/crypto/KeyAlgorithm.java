package com.zalsania.netx.cdt.shared.crypto;

/**
 * The supported key algorithms.
 */
public enum KeyAlgorithm {
    RSA("RSA"),
    EC("EC");

    private final String name;

    KeyAlgorithm(String name) {
        this.name = name;
    }

    /**
     * Gets the algorithm name, as used in PEM labels such as {@code "RSA PRIVATE KEY"}.
     *
     * @return The algorithm name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the same name as getName, so string concatenation and formatting print "RSA" or
     * "EC".
     */
    @Override
    public String toString() {
        return name;
    }
}
