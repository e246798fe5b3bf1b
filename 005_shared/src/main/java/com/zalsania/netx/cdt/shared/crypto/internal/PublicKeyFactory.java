package com.zalsania.netx.cdt.shared.crypto.internal;

import com.zalsania.netx.cdt.shared.crypto.ECPublicKey;
import com.zalsania.netx.cdt.shared.crypto.KeyReadException;
import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.cdt.shared.crypto.RSAPublicKey;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Class used to decode public key data. This class is a wrapper for the {@code PublicKeyFactory} in BouncyCastle. Its
 * main purpose is to provide a cleaner API, specifically using objects which are part of the CDT API.
 */
public class PublicKeyFactory {
    
    /**
     * Creates a public key for the given key info.
     * 
     * @param keyInfo Public key or private key information used to extract the public key from.
     * @return The public key read or derived from the given data or {@code null} if no key can be decoded.
     * @throws KeyReadException Thrown if the decoding of the key failed.
     */
    public static PublicKey createKey(Object keyInfo) throws KeyReadException {
        // Null or unknown input objects yield null, not an exception.
        PublicKey key = null;
        
        // Check if this is a public key
        if(keyInfo instanceof SubjectPublicKeyInfo) {
            // Direct decoding of a public key structure.
            key = createKey((SubjectPublicKeyInfo)keyInfo);
        }
        // Check if this is a private key
        else if(keyInfo instanceof PrivateKeyInfo) {
            // A private key is accepted too, and its public key is derived from it.
            key = createKey((PrivateKeyInfo)keyInfo);
        }
        
        return key;
    }

    /**
     * Creates a key using one of the key factory methods in the BouncyCastle assembly. 
     * @param subjectPublicKeyInfo The public key info.
     * @return The key or {@code null} if the key could not be decoded with any of the supported methods.
     * @throws KeyReadException Thrown if the decoding failed.
     */
    private static PublicKey createKey(SubjectPublicKeyInfo subjectPublicKeyInfo) throws KeyReadException {
        try {
            // Get and verify that the algorithm is supported
            ASN1ObjectIdentifier algorithmIdentifier = subjectPublicKeyInfo.getAlgorithm().getAlgorithm();
            if(!AlgorithmUtility.isAlgorithmSupported(algorithmIdentifier)) {
                throw new KeyReadException(String.format("The provided key algorithm is not supported. Algorithm ID: %s.%nSupported algorithms: %s", algorithmIdentifier, AlgorithmUtility.getSupportedCryptographicAlgorithms()));
            }
            
            // Create generic key
            AsymmetricKeyParameter keyParameters = org.bouncycastle.crypto.util.PublicKeyFactory.createKey(subjectPublicKeyInfo);
            
            // Check if this is an RSA key
            if(keyParameters instanceof RSAKeyParameters) {
                return new RSAPublicKey((RSAKeyParameters)keyParameters);
            }
            // Check if this is an EC key
            else if(keyParameters instanceof ECPublicKeyParameters) {
                return new ECPublicKey((ECPublicKeyParameters)keyParameters);
            }
            else {
                // Unknown key type
                return null;
            }
        }
        // Decoding failed
        catch(IOException e) {
            // The cause is kept so the underlying decoding error stays visible.
            throw new KeyReadException("Failed to decode the public key", e);
        }
    }
    
    /**
     * Derives the public key from the given private key info.
     * @param privateKeyInfo The private key info.
     * @return The public key belonging to the private key.
     * @throws KeyReadException Thrown if the algorithm is not supported or the decoding failed.
     */
    private static PublicKey createKey(PrivateKeyInfo privateKeyInfo) throws KeyReadException {
        try {
            // Get the algorithm identifier
            ASN1ObjectIdentifier algorithmIdentifier = privateKeyInfo.getPrivateKeyAlgorithm().getAlgorithm();
            
            AsymmetricKeyParameter keyParameters;
            
            // Check if this is an RSA key
            if(AlgorithmUtility.isRSAKey(algorithmIdentifier)) {
                // PKCS#1 RSA private keys carry the modulus and public exponent, so the public key
                // is read out without any computation.
                RSAPrivateKey privateKey = RSAPrivateKey.getInstance(privateKeyInfo.parsePrivateKey());
                BigInteger modulus = privateKey.getModulus();
                BigInteger publicExponent = privateKey.getPublicExponent();
                // false marks these parameters as public.
                keyParameters = new RSAKeyParameters(false, modulus, publicExponent);
                return new RSAPublicKey((RSAKeyParameters)keyParameters);
            }
            // Check if this is an EC key
            else if (AlgorithmUtility.isECKey(algorithmIdentifier)) {
                
                // Get parameters from private key
                ECPrivateKeyParameters privateKeyParameters = (ECPrivateKeyParameters)org.bouncycastle.crypto.util.PrivateKeyFactory.createKey(privateKeyInfo);

                // Create point on curve
                ECDomainParameters domainParameters = privateKeyParameters.getParameters();
                // Q = d·G, the standard EC public point; for example with d = 3 the point is G
                // added to itself three times. The cast above throws ClassCastException, not
                // KeyReadException, if the factory returns another type.
                ECPoint q = domainParameters.getG().multiply(privateKeyParameters.getD());
                keyParameters = new ECPublicKeyParameters(q, domainParameters);
                return new ECPublicKey((ECPublicKeyParameters)keyParameters);
            }
            else {
                // Unlike the public-key path this throws instead of returning null for unknown
                // algorithms.
                throw new KeyReadException(String.format("The provided key algorithm is not supported. Algorithm ID: %s.%nSupported algorithms: %s", algorithmIdentifier, AlgorithmUtility.getSupportedCryptographicAlgorithms()));            
            }
        }
        // Decoding failed
        catch(IOException e) {
            // Every IOException here is reported as a private key decoding failure, because only
            // the private key is parsed.
            throw new KeyReadException("Failed to decode the private key", e);
        }
    }
    
}
