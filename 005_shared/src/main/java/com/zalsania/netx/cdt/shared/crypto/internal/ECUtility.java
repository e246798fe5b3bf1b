package com.zalsania.netx.cdt.shared.crypto.internal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.spec.ECParameterSpec;

/**
 * Utility class for working with ECDSA keys.
 */
public class ECUtility {
    
    /**
     * Private constructor to prevent instantiation.
     */
    private ECUtility() {
        // Intentionally left blank.
    }
    
    /**
     * Determines if the given algorithm ID belongs to an EC key.
     * 
     * @param algorithmIdentifier The algorithm identifier.
     * @return {@code true} if the algorithm ID belongs to an EC key.
     */
    public static boolean isEcOid(ASN1ObjectIdentifier algorithmIdentifier) {
        // Calling equals on the constant makes a null identifier return false instead of throwing.
        return X9ObjectIdentifiers.id_ecPublicKey.equals(algorithmIdentifier);
    }
    
    /**
     * Converts the given domain parameters to the corresponding SEC 2 curve name.
     * 
     * @param parameters The domain parameters.
     * @return The SEC 2 curve name or {@code null} if the curve could not be determined.
     */
    public static String getCurveName(ECDomainParameters parameters) {
        // A null input gives a null name rather than an exception, matching the "could not be
        // determined" result.
        if(parameters == null) {
            return null;
        }
        // Only curve, generator and order are copied; cofactor and seed are dropped, so the lookup
        // must work from these three values alone.
        ECParameterSpec ecParameterSpec = new ECParameterSpec(parameters.getCurve(), parameters.getG(), parameters.getN()); 
        return getCurveName(ecParameterSpec);
    }

    /**
     * Converts the given domain parameters to the corresponding SEC 2 curve name.
     * @param ecParameterSpec The EC domain parameters.
     * @return The SEC 2 curve name or {@code null} if the curve could not be determined.
     */
    public static String getCurveName(ECParameterSpec ecParameterSpec) {
        if(ecParameterSpec == null) {
            return null;
        }
        
        // A null OID means the parameters match no named curve, such as explicitly encoded custom
        // curves.
        ASN1ObjectIdentifier oid = ECUtil.getNamedCurveOid(ecParameterSpec);
        if (oid == null) {
            return null;
        }
        
        // The name comes from the OID, so two OIDs for the same curve resolve to whichever name
        // BouncyCastle maps.
        return ECUtil.getCurveName(oid);
    }
    
    /**
     * Tries to get the named elliptic curve domain parameters.
     * 
     * @param ecParameterSpec The the elliptic curve parameters for which to get the named parameters.
     * @return The named domain parameters or {@code null} if the parameters do not correspond to a named curve.
     */
    public static ECNamedDomainParameters getNamedDomainParameters(ECParameterSpec ecParameterSpec) {
        
        // Try to get the OID for the parameters
        ASN1ObjectIdentifier oid = ECUtil.getNamedCurveOid(ecParameterSpec);
        // Unlike getCurveName, there is no null check on the input spec; null is handed straight
        // to the library.
        if(oid == null) {
            return null;        
        }
        
        // Try to get the named curve parameters
        X9ECParameters params = ECUtil.getNamedCurveByOid(oid);
        // An OID can be known without registered parameters, so this second lookup can still fail.
        if(params == null) {
            return null;
        }
        
        // Create named domain parameters
        return new ECNamedDomainParameters(oid, params.getCurve(), params.getG(), params.getN(), params.getH(), params.getSeed());
    }
}
