/*
 * Recognises raw DER key bytes by passing them to a fixed, ordered parser list and returning the
 * first result that does not throw. KeyPairParser adapts the traditional RSA and EC private-key
 * parsers, which build a DERKeyPair, to the single-object interface. Other results are
 * SubjectPublicKeyInfo, PrivateKeyInfo or PKCS8EncryptedPrivateKeyInfo. Since the first success
 * wins, list order decides how bytes fitting several layouts are classified.
 */
package com.zalsania.netx.cdt.shared.crypto.internal.io.reader.der;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Helper class to load and parse DER Objects.
 */
public class DERParser {
	/**
	 * Tried top to bottom: traditional private keys, bare RSA public keys, X.509 public keys, then
	 * plain and encrypted PKCS#8.
	 */
	private static final List<DERObjectParser> DER_OBJECT_PARSERS = Arrays.asList(
			new KeyPairParser(new RSAKeyPairParser()),
			new KeyPairParser(new ECDSAKeyPairParser()),
			new RSAPublicKeyParser(),
			new PublicKeyParser(),
			new PrivateKeyParser(),
			new EncryptedPrivateKeyParser()
	);
	
	/**
	 * Loads an Object in DER format and returns the object structure.
	 */
	public static Object readObject(byte[] content) {
		
		DERObject derObject = new DERObject(content);
		
		for (DERObjectParser parser : DER_OBJECT_PARSERS) {
			try {
				// Any exception means the bytes are not this layout, so the loop moves on.
				return parser.parseObject(derObject);
			} catch (Exception e) {
				// not this format, try the next parser
			}
		}
		// Null, not an exception, reports that no parser accepted the bytes.
		return null;
	}
	
	
	private static class KeyPairParser implements DERObjectParser {
		private final DERKeyPairParser derKeyPairParser;
		
		public KeyPairParser(DERKeyPairParser derKeyPairParser) {
			this.derKeyPairParser = derKeyPairParser;
		}
		
		@Override
		public Object parseObject(DERObject obj) throws IOException {
			byte[] keyBytes = obj.getContent();
			try {
				return derKeyPairParser.parse(keyBytes);
			} catch (IOException | IllegalArgumentException e) {
				// Failures, including IllegalArgumentException from structure lookups, leave as
				// DERException with the original as cause.
				throw new DERException(e.getMessage(), e);
			}
		}
	}
	
	
	private static class RSAKeyPairParser implements DERKeyPairParser {
		@Override
		public DERKeyPair parse(byte[] encoding) throws IOException {
			try {
				ASN1Sequence seq = ASN1Sequence.getInstance(encoding);
				// A two-prime PKCS#1 key has exactly 9 fields: version, modulus, public and
				// private exponent, two primes, two CRT exponents and the coefficient; any other
				// count is rejected.
				if (seq.size() != 9) {
					throw new DERException("malformed sequence in RSA private key");
				}
				RSAPrivateKey keyStruct = RSAPrivateKey.getInstance(seq);
				// The public half is rebuilt from the modulus and public exponent stored in the
				// private key.
				RSAPublicKey pubSpec = new RSAPublicKey(keyStruct.getModulus(), keyStruct.getPublicExponent());
				AlgorithmIdentifier algId = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
				return new DERKeyPair(
						new SubjectPublicKeyInfo(algId, pubSpec),
						new PrivateKeyInfo(algId, keyStruct)
				);
			} catch (Exception e) {
				throw new DERException("problem parsing RSA private key: " + e.toString(), e);
			}
		}
	}
	
	
	private static class ECDSAKeyPairParser implements DERKeyPairParser {
		@Override
		public DERKeyPair parse(byte[] encoding) throws IOException {
			try {
				ASN1Sequence seq = ASN1Sequence.getInstance(encoding);
				if (seq.size() == 0) {
					throw new DERException("problem parsing EC private key");
				}
				// SEC 1 EC private keys carry version 1, while a PKCS#1 RSA key starts with 0 and
				// is rejected here. intValueExact throws if the value does not fit an int.
				int version = ASN1Integer.getInstance(seq.getObjectAt(0)).intValueExact();
				if (version != 1) {
					throw new DERException("invalid version of EC private key");
				}
				ECPrivateKey pKey = ECPrivateKey.getInstance(seq);
				AlgorithmIdentifier algId = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, pKey.getParametersObject());
				PrivateKeyInfo privInfo = new PrivateKeyInfo(algId, pKey);
				// The embedded public point is optional; without it the pair carries only the
				// private half.
				if (pKey.getPublicKey() != null) {
					SubjectPublicKeyInfo pubInfo = new SubjectPublicKeyInfo(algId, pKey.getPublicKey().getBytes());
					return new DERKeyPair(pubInfo, privInfo);
				} else {
					return new DERKeyPair(null, privInfo);
				}
			} catch (Exception e) {
				throw new DERException("problem parsing EC private key: " + e.toString(), e);
			}
		}
	}
	
	private static class RSAPublicKeyParser implements DERObjectParser {
		@Override
		public Object parseObject(DERObject obj) throws IOException {
			try {
				// A bare PKCS#1 public key is a sequence of modulus and exponent. It is wrapped so
				// callers get the same SubjectPublicKeyInfo type that PublicKeyParser returns.
				RSAPublicKey rsaPubStructure = RSAPublicKey.getInstance(obj.getContent());
				return new SubjectPublicKeyInfo(
						new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
						rsaPubStructure);
			} catch (Exception e) {
				throw new DERException("problem parsing RSA public key: " + e.toString(), e);
			}
		}
	}
	
	private static class PublicKeyParser implements DERObjectParser {
		@Override
		public Object parseObject(DERObject obj) throws IOException {
			// Without a try block, errors reach readObject's loop unwrapped.
			return SubjectPublicKeyInfo.getInstance(obj.getContent());
		}
	}
	
	private static class PrivateKeyParser implements DERObjectParser {
		@Override
		public Object parseObject(DERObject obj) throws IOException {
			try {
				return PrivateKeyInfo.getInstance(obj.getContent());
			} catch (Exception e) {
				throw new DERException("problem parsing PRIVATE KEY: " + e.toString(), e);
			}
		}
	}
	
	private static class EncryptedPrivateKeyParser implements DERObjectParser {
		@Override
		public Object parseObject(DERObject obj) throws IOException {
			try {
				// Kept encrypted; decryption is left to the caller.
				return new PKCS8EncryptedPrivateKeyInfo(EncryptedPrivateKeyInfo.getInstance(obj.getContent()));
			} catch (Exception e) {
				throw new DERException("problem parsing ENCRYPTED PRIVATE KEY: " + e.toString(), e);
			}
		}
	}
}
