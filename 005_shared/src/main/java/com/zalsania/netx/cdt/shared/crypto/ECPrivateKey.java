package com.zalsania.netx.cdt.shared.crypto;

import com.zalsania.netx.cdt.shared.crypto.internal.ECUtility;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encoding;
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
        return parameters.getParameters().getG().multiply(parameters.getD()).normalize();
    }

    public BigInteger getQX() {
        return getQ().getAffineXCoord().toBigInteger();
    }

    public BigInteger getQY() {
        return getQ().getAffineYCoord().toBigInteger();
    }

    @Override
    public BigInteger getP() {
        return parameters.getParameters().getCurve().getField().getCharacteristic();
    }

    @Override
    public BigInteger getA() {
        return parameters.getParameters().getCurve().getA().toBigInteger();
    }

    @Override
    public BigInteger getB() {
        return parameters.getParameters().getCurve().getB().toBigInteger();
    }

    @Override
    public BigInteger getGX() {
        return parameters.getParameters().getG().normalize().getAffineXCoord().toBigInteger();
    }

    @Override
    public BigInteger getGY() {
        return parameters.getParameters().getG().normalize().getAffineYCoord().toBigInteger();
    }

    @Override
    public BigInteger getN() {
        return parameters.getParameters().getN();
    }

    @Override
    public BigInteger getH() {
        return parameters.getParameters().getH();
    }

    @Override
    public String getCurveName() {
        return ECUtility.getCurveName(parameters.getParameters());
    }

    @Override
    public int getKeyStrength() {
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
            return PrivateKeyInfoFactory.createPrivateKeyInfo(parameters).parsePrivateKey().toASN1Primitive()
                    .getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            // Encoding into memory does not fail
            throw new UncheckedIOException(e);
        }
    }
}
