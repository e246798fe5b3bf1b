/*
 * Wraps Bouncy Castle EC private key parameters and derives from them what the key classes need:
 * the public point as d times the generator, the domain parameters behind the ECKey getters, the
 * field size as strength, and the SEC1 DER encoding that AsymmetricKey turns into PEM and compares
 * for equality.
 */
package com.zalsania.netx.cdt.shared.crypto;


import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Elliptic curve private key.
 */
public class ECPrivateKey extends PrivateKey implements ECKey {

    private final ECPrivateKeyParameters parameters;

    public ECPrivateKey(ECPrivateKeyParameters parameters) {
        this.parameters = parameters;
    }

    public BigInteger getD() {
        return parameters.getD();
    }

    /**
     * Gets the public point Q = d·G.
     */
    private ECPoint getQ() {
        // Recomputed on every call, so getQX and getQY each repeat the multiplication; normalize
        // makes the affine coordinates valid.
        return parameters.getParameters().getG().multiply(parameters.getD()).normalize();
    }

    public BigInteger getQX() {
        return getQ().getAffineXCoord().toBigInteger();
    }

    public BigInteger getQY() {
        return getQ().getAffineYCoord().toBigInteger();
    }

    @Override
    public ECDomainParameters getDomainParameters() {
        return parameters.getParameters();
    }

    @Override
    public int getKeyStrength() {
        // For a curve over a 256-bit prime field this gives 256.
        return parameters.getParameters().getCurve().getFieldSize();
    }

    @Override
    public KeyAlgorithm getAlgorithm() {
        return KeyAlgorithm.EC;
    }

    /**
     * Gets the SEC1 encoding of this key, including the curve and the public point.
     */
    @Override
    public byte[] getEncoded() {
        try {
            // PrivateKeyInfoFactory builds a PKCS#8 wrapper; parsePrivateKey takes out the inner
            // SEC1 structure, which matches the "EC PRIVATE KEY" PEM label that AsymmetricKey
            // writes.
            return PrivateKeyInfoFactory.createPrivateKeyInfo(parameters).parsePrivateKey().toASN1Primitive()
                    .getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            // Encoding into memory does not fail
            throw new UncheckedIOException(e);
        }
    }
}
