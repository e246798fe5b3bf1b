package com.zalsania.netx.cdt.shared.crypto;

import java.math.BigInteger;

/**
 * Domain parameters of an elliptic curve key over a prime field.
 */
public interface ECKey {

    /** @return The prime P of the field. */
    BigInteger getP();

    /** @return The curve coefficient A. */
    BigInteger getA();

    /** @return The curve coefficient B. */
    BigInteger getB();

    /** @return The x coordinate of the base point G. */
    BigInteger getGX();

    /** @return The y coordinate of the base point G. */
    BigInteger getGY();

    /** @return The order N of the base point. */
    BigInteger getN();

    /** @return The cofactor H. */
    BigInteger getH();

    /** @return The SEC 2 curve name or {@code null} if the curve is not a named curve. */
    String getCurveName();
}
