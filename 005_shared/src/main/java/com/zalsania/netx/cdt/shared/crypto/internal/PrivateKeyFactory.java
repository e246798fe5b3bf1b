package com.zalsania.netx.cdt.shared.crypto.internal;

import com.zalsania.netx.cdt.shared.crypto.ECPrivateKey;
import com.zalsania.netx.cdt.shared.crypto.KeyReadException;
import com.zalsania.netx.cdt.shared.crypto.PrivateKey;
import com.zalsania.netx.cdt.shared.crypto.RSAPrivateKey;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * Class used to decode private key data. This class is a wrapper for the {@code PrivateKeyFactory} in BouncyCastle.
 * Its main purpose is to provide a cleaner API, specifically using objects which are part of the CDT API.
 */
public class PrivateKeyFactory {
    
    /**
     * Creates a private key for the given key info.
     * 
     * @param keyInfo The private key info.
     * @return The private key read from the given data or {@code null} if no key can be decoded.
     * @throws KeyReadException Thrown if the decoding of the private key failed.
     */
    public static PrivateKey createKey(Object keyInfo) throws KeyReadException {
        // Anything that is not a PrivateKeyInfo, including null, yields null rather than an
        // exception; callers must check the result.
        PrivateKey key = null;
        
        // Check if this is a private key
        if(keyInfo instanceof PrivateKeyInfo) {
            key = createKey((PrivateKeyInfo)keyInfo);
        }
        
        return key;
    }

    /**
     * Creates a key using one of the key factory methods in the BouncyCastle assembly. 
     * @param privateKeyInfo The private key info.
     * @return The key or {@code null} if the key could not be decoded with any of the supported methods.
     * @throws KeyReadException Thrown if the decoding failed.
     */
    private static PrivateKey createKey(PrivateKeyInfo privateKeyInfo) throws KeyReadException {
        try {
            // Get and verify that the algorithm is supported
            ASN1ObjectIdentifier algorithmIdentifier = privateKeyInfo.getPrivateKeyAlgorithm().getAlgorithm();
            // The algorithm is checked before decoding so that an unsupported key gives a clear
            // message listing the supported algorithms instead of a library error.
            if(!AlgorithmUtility.isAlgorithmSupported(algorithmIdentifier)) {
                throw new KeyReadException(String.format("The provided key algorithm is not supported. Algorithm ID: %s.%nSupported algorithms: %s", algorithmIdentifier, AlgorithmUtility.getSupportedCryptographicAlgorithms()));
            }
    
            // Create generic key
            AsymmetricKeyParameter keyParameters = org.bouncycastle.crypto.util.PrivateKeyFactory.createKey(privateKeyInfo);
            
            // Check if this is an RSA key
            if(keyParameters instanceof RSAPrivateCrtKeyParameters) {
                // Only the CRT form of RSA private keys is mapped; a plain RSA parameter object
                // falls through to the null result.
                return new RSAPrivateKey((RSAPrivateCrtKeyParameters)keyParameters);
            }
            // Check if this is an EC key
            else if(keyParameters instanceof ECPrivateKeyParameters) {
                return new ECPrivateKey((ECPrivateKeyParameters)keyParameters);
            }
            else {
                // Unknown key type
                return null;
            }
        }
        // Decoding failed
        catch(IOException e) {
            // Decoding errors are wrapped, keeping the cause for diagnosis.
            throw new KeyReadException("Failed to decode the private key", e);
        }
    }
}
