/*
 * Wraps Bouncy Castle's RSA private key parameters in CRT form and exposes each of the eight
 * PKCS#1 fields through getters that read straight from those parameters. Key strength is the
 * modulus bit length, and getEncoded rebuilds the PKCS#1 RSAPrivateKey structure from the getters
 * and returns its DER bytes.
 */
package com.zalsania.netx.cdt.shared.crypto;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * RSA private key in CRT form.
 */
public class RSAPrivateKey extends PrivateKey {

    /**
     * Stored as given, without checks; every getter reads from this object.
     */
    private final RSAPrivateCrtKeyParameters parameters;

    public RSAPrivateKey(RSAPrivateCrtKeyParameters parameters) {
        this.parameters = parameters;
    }

    public BigInteger getModulus() {
        return parameters.getModulus();
    }

    public BigInteger getPublicExponent() {
        return parameters.getPublicExponent();
    }

    public BigInteger getPrivateExponent() {
        return parameters.getExponent();
    }

    public BigInteger getP() {
        return parameters.getP();
    }

    public BigInteger getQ() {
        return parameters.getQ();
    }

    public BigInteger getExponentP() {
        return parameters.getDP();
    }

    public BigInteger getExponentQ() {
        return parameters.getDQ();
    }

    public BigInteger getCoefficient() {
        return parameters.getQInv();
    }

    @Override
    public int getKeyStrength() {
        // Gives the bit length of the modulus: a 2048-bit modulus gives 2048, because bitLength
        // counts no sign bit and no leading zero bits.
        return getModulus().bitLength();
    }

    @Override
    public KeyAlgorithm getAlgorithm() {
        return KeyAlgorithm.RSA;
    }

    /**
     * Gets the PKCS#1 encoding of this key.
     */
    @Override
    public byte[] getEncoded() {
        try {
            // Arguments follow PKCS#1 order: modulus, public exponent, private exponent, p, q, dP,
            // dQ, qInv. Swapping two of them still encodes, but the bytes then describe a
            // different key.
            return new org.bouncycastle.asn1.pkcs.RSAPrivateKey(getModulus(), getPublicExponent(), getPrivateExponent(),
                    getP(), getQ(), getExponentP(), getExponentQ(), getCoefficient()).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            // Encoding into memory does not fail
            throw new UncheckedIOException(e);
        }
    }
}
