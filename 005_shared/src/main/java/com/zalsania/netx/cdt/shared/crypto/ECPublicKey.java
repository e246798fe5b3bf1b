/*
 * Wraps EC public key parameters, given directly or built from the raw curve numbers, and exposes
 * the public point, the domain parameters, the field size as strength and the SubjectPublicKeyInfo
 * DER encoding. KeyUtil compares its point and curve values with those of an ECPrivateKey to tell
 * whether the two form a pair.
 */
package com.zalsania.netx.cdt.shared.crypto;

import com.zalsania.netx.cdt.shared.crypto.internal.ECUtility;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Elliptic curve public key.
 */
public class ECPublicKey extends PublicKey implements ECKey {

    private final ECPublicKeyParameters parameters;

    public ECPublicKey(ECPublicKeyParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Creates the key from the public point Q and the curve y^2 = x^3 + ax + b over the prime field
     * p with base point G, order n and cofactor h. A named curve is used when the parameters match
     * one.
     */
    public ECPublicKey(BigInteger qx, BigInteger qy, BigInteger a, BigInteger b, BigInteger p, BigInteger gx,
            BigInteger gy, BigInteger n, BigInteger h) {
        this(createParameters(qx, qy, a, b, p, gx, gy, n, h));
    }

    private static ECPublicKeyParameters createParameters(BigInteger qx, BigInteger qy, BigInteger a, BigInteger b,
            BigInteger p, BigInteger gx, BigInteger gy, BigInteger n, BigInteger h) {
        // The curve carries the order and cofactor along with p, a and b.
        ECCurve curve = new ECCurve.Fp(p, a, b, n, h);
        ECPoint g = curve.createPoint(gx, gy);
        // When ECUtility finds a named curve for these numbers, its parameters are used; otherwise
        // the explicit ones below.
        ECDomainParameters domainParameters = ECUtility.getNamedDomainParameters(new ECParameterSpec(curve, g, n, h));
        if (domainParameters == null) {
            domainParameters = new ECDomainParameters(curve, g, n, h);
        }
        // Q is created on the curve of the chosen parameters, so the point and the domain
        // parameters share one curve object even when a named curve replaced the local one.
        return new ECPublicKeyParameters(domainParameters.getCurve().createPoint(qx, qy), domainParameters);
    }

    public BigInteger getQX() {
        // Q may be held in projective form; normalize is needed before its affine coordinates can
        // be read.
        return parameters.getQ().normalize().getAffineXCoord().toBigInteger();
    }

    public BigInteger getQY() {
        return parameters.getQ().normalize().getAffineYCoord().toBigInteger();
    }

    @Override
    public ECDomainParameters getDomainParameters() {
        return parameters.getParameters();
    }

    @Override
    public int getKeyStrength() {
        return parameters.getParameters().getCurve().getFieldSize();
    }

    @Override
    public KeyAlgorithm getAlgorithm() {
        return KeyAlgorithm.EC;
    }

    @Override
    public byte[] getEncoded() {
        try {
            // The DER bytes are what AsymmetricKey compares for equality and puts into a "PUBLIC
            // KEY" PEM block.
            return SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(parameters).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            // Encoding into memory does not fail
            throw new UncheckedIOException(e);
        }
    }
}
