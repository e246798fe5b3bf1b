package com.zalsania.netx.cdt.shared.crypto;

/**
 * Public part of an asymmetric key pair, encoded as SubjectPublicKeyInfo.
 */
public abstract class PublicKey extends AsymmetricKey {
}
