package com.zalsania.netx.cdt.shared.crypto;

/**
 * Private part of an asymmetric key pair, encoded as PKCS#1 (RSA) or SEC1 (EC).
 */
public abstract class PrivateKey extends AsymmetricKey {
}
