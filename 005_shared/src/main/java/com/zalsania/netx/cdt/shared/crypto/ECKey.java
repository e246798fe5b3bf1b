package com.zalsania.netx.cdt.shared.crypto;

import com.zalsania.netx.cdt.shared.crypto.internal.ECUtility;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.ECDomainParameters;

/**
 * Domain parameters of an elliptic curve key over a prime field.
 */
public interface ECKey {

    ECDomainParameters getDomainParameters();

    /** @return The prime P of the field. */
    default BigInteger getP() {
        // For a prime field, the characteristic is the prime p.
        return getDomainParameters().getCurve().getField().getCharacteristic();
    }

    default BigInteger getA() {
        // The curve coefficients are field elements, returned as integers in the range 0 to p-1.
        return getDomainParameters().getCurve().getA().toBigInteger();
    }

    default BigInteger getB() {
        return getDomainParameters().getCurve().getB().toBigInteger();
    }

    /** @return The affine x coordinate of the generator G. */
    default BigInteger getGX() {
        // G may be held in projective coordinates; affine coordinates are defined only after
        // normalize().
        return getDomainParameters().getG().normalize().getAffineXCoord().toBigInteger();
    }

    default BigInteger getGY() {
        return getDomainParameters().getG().normalize().getAffineYCoord().toBigInteger();
    }

    /** @return The order N of G. */
    default BigInteger getN() {
        return getDomainParameters().getN();
    }

    /** @return The cofactor H. */
    default BigInteger getH() {
        // The cofactor may be null when the domain parameters were built without one.
        return getDomainParameters().getH();
    }

    /** @return The name of the curve, or null when it is no named curve. */
    default String getCurveName() {
        // This returns null for a curve given only by explicit parameters.
        return ECUtility.getCurveName(getDomainParameters());
    }
}
