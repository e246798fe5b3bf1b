/*
 * Holds an RSA public key as modulus and exponent, built either from Bouncy Castle's RSA key
 * parameters or from the two numbers directly. Key strength is the modulus bit length. getEncoded
 * wraps the PKCS#1 RSAPublicKey in a SubjectPublicKeyInfo with the rsaEncryption algorithm
 * identifier and returns the DER bytes.
 */
package com.zalsania.netx.cdt.shared.crypto;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * RSA public key.
 */
public class RSAPublicKey extends PublicKey {

    private final BigInteger modulus;
    private final BigInteger exponent;

    /**
     * Only the modulus and exponent are taken from the parameters; the parameters object itself is
     * not kept.
     */
    public RSAPublicKey(RSAKeyParameters parameters) {
        this(parameters.getModulus(), parameters.getExponent());
    }

    public RSAPublicKey(BigInteger modulus, BigInteger exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getExponent() {
        return exponent;
    }

    @Override
    public int getKeyStrength() {
        return modulus.bitLength();
    }

    @Override
    public KeyAlgorithm getAlgorithm() {
        return KeyAlgorithm.RSA;
    }

    @Override
    public byte[] getEncoded() {
        try {
            // The algorithm identifier carries an explicit DER NULL as its parameters, the usual
            // encoding for rsaEncryption.
            return new SubjectPublicKeyInfo(
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new org.bouncycastle.asn1.pkcs.RSAPublicKey(modulus, exponent)).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            // Encoding into memory does not fail
            throw new UncheckedIOException(e);
        }
    }
}
