package com.zalsania.netx.cdt.shared.crypto;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Public or private part of an asymmetric key pair. Two keys are equal when they are of the same
 * type and have the same encoding.
 */
public abstract class AsymmetricKey extends Key {

    /**
     * Gets the PEM label of this key: {@code "<algorithm> PRIVATE KEY"} for private keys (PKCS#1 or
     * SEC1 encoding) and {@code "PUBLIC KEY"} for public keys (SubjectPublicKeyInfo encoding).
     */
    private String getPemType() {
        // This is PrivateKey versus anything else, so every non-private key gets the public label.
        return this instanceof PrivateKey ? String.format("%s PRIVATE KEY", getAlgorithm().getName()) : "PUBLIC KEY";
    }

    @Override
    public String getEncodedString() {
        StringWriter stringWriter = new StringWriter();
        // Closing the PemWriter flushes it into the StringWriter before toString() is read.
        try (PemWriter pemWriter = new PemWriter(stringWriter)) {
            pemWriter.writeObject(new PemObject(getPemType(), getEncoded()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return stringWriter.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing classes keeps a public and a private key apart even with equal bytes.
        // Subclasses are never equal to their parent class.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        // Both encodings are computed on every call.
        return Arrays.equals(getEncoded(), ((AsymmetricKey) obj).getEncoded());
    }

    @Override
    public int hashCode() {
        // The hash is built from the same encoding as equals.
        return Arrays.hashCode(getEncoded());
    }

    /**
     * Gives a one-line text for the key: algorithm, strength and the Base64 encoding.
     */
    @Override
    public String toString() {
        // The format is "<algorithm name> <strength>-bit <Base64 of getEncoded()>".
        return String.format("%s %d-bit %s", getAlgorithm().getName(), getKeyStrength(),
                Base64.getEncoder().encodeToString(getEncoded()));
    }
}
