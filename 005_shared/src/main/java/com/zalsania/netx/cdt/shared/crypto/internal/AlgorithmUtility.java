package com.zalsania.netx.cdt.shared.crypto.internal;

import com.zalsania.netx.cdt.shared.crypto.KeyAlgorithm;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.RSAUtil;

/**
 * Internal helper methods for working with algorithm IDs.
 */
public class AlgorithmUtility {
    
    /**
     * The set of supported algorithms
     */
    private static final Set<String> SUPPORTED_CRYPTOGRAPHIC_ALGORITHMS;
    
    /*
     * Initialization of static fields.
     */
    static {
        // Initialize the set of supported algorithms
        Set<String> algorithms = new LinkedHashSet<String>(Arrays.asList(new String[]{
                KeyAlgorithm.RSA.getName(),
                KeyAlgorithm.EC.getName()
        }));
        // Wrapped read-only so callers of getSupportedCryptographicAlgorithms cannot alter the
        // shared set; the LinkedHashSet keeps RSA before EC, so error messages list them in a
        // fixed order.
        SUPPORTED_CRYPTOGRAPHIC_ALGORITHMS = Collections.unmodifiableSet(algorithms);
    }
    
    /**
     * Determines if the given algorithm ID belongs to an RSA key.
     * 
     * @param algorithmIdentifier The algorithm identifier.
     * 
     * @return {@code true} if the given identifier belongs to an RSA key.
     */
    public static boolean isRSAKey(ASN1ObjectIdentifier algorithmIdentifier) {
        // Delegates to BouncyCastle, which recognizes more than one RSA object identifier, so keys
        // tagged with any of them are treated as RSA here.
        return RSAUtil.isRsaOid(algorithmIdentifier);
    }
    
    /**
     * Determines if the given algorithm ID belongs to an EC key.
     * 
     * @param algorithmIdentifier The algorithm identifier.
     * 
     * @return {@code true} if the given identifier belongs to an EC key.
     */
    public static boolean isECKey(ASN1ObjectIdentifier algorithmIdentifier) {
        // EC keys are recognized only by the id-ecPublicKey identifier; the curve itself is
        // carried in the key parameters, not in this ID.
        return ECUtility.isEcOid(algorithmIdentifier);
    }
    
    /**
     * Determines if the given algorithm is supported by this implementation.
     * 
     * @param algorithmIdentifier The algorithm identifier to check.
     * @return {@code true} if the given algorithm ID is supported.
     */
    public static boolean isAlgorithmSupported(ASN1ObjectIdentifier algorithmIdentifier) {
        // Check if this is an RSA or EC key
        if (isRSAKey(algorithmIdentifier) || isECKey(algorithmIdentifier)) {
            // Support is decided by OID alone, so this stays in step with isRSAKey and isECKey
            // rather than with the name set below; adding an algorithm means updating both places.
            return true;
        }
        else {
            // Unknown algorithm
            return false;
        }
    }
    
    /**
     * Gets a set of cryptographic algorithms that are supported.
     * 
     * @return A collection of algorithm IDs that are supported.
     */
    public static Collection<String> getSupportedCryptographicAlgorithms() {
        // Returns names, not OIDs; it is used only to build readable error messages.
        return SUPPORTED_CRYPTOGRAPHIC_ALGORITHMS;
    }
    
}
