package com.zalsania.netx.cdt.shared.crypto.internal.io.reader.der;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * Key pair read from a DER encoded private key structure.
 */
public class DERKeyPair {
	
	/** Public key info, {@code null} if the structure holds no public key. */
	private final SubjectPublicKeyInfo publicKeyInfo;
	
	/** Private key info. */
	private final PrivateKeyInfo privateKeyInfo;
	
	/**
	 * Constructor.
	 *
	 * @param publicKeyInfo Public key info or {@code null}.
	 * @param privateKeyInfo Private key info.
	 */
	public DERKeyPair(SubjectPublicKeyInfo publicKeyInfo, PrivateKeyInfo privateKeyInfo) {
		// publicKeyInfo may be null when the private key structure carries no public key.
		this.publicKeyInfo = publicKeyInfo;
		this.privateKeyInfo = privateKeyInfo;
	}
	
	/**
	 * Gets the public key info.
	 *
	 * @return Public key info or {@code null}.
	 */
	public SubjectPublicKeyInfo getPublicKeyInfo() {
		// Callers must check for null before using the result; the private key info is the only
		// part always expected.
		return publicKeyInfo;
	}
	
	/**
	 * Gets the private key info.
	 *
	 * @return Private key info.
	 */
	public PrivateKeyInfo getPrivateKeyInfo() {
		return privateKeyInfo;
	}
}
