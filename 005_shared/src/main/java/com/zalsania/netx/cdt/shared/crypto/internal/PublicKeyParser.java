package com.zalsania.netx.cdt.shared.crypto.internal;

import com.zalsania.netx.cdt.shared.crypto.KeyDecryptException;
import com.zalsania.netx.cdt.shared.crypto.KeyEncryptedException;
import com.zalsania.netx.cdt.shared.crypto.internal.io.reader.der.DERKeyPair;

import java.io.IOException;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.EncryptionException;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

/**
 * Class used to parse public key data.
 */
public class PublicKeyParser {
    
    /**
     * Parses key data from the given key object.
     * 
     * @param key The key object read from the key file.
     * @param password The password to use for decrypting encrypted keys.
     * 
     * @return The key info or {@code null} if no key info was found.
     * @throws KeyEncryptedException Thrown if the key is encrypted and no password was given.
     * @throws KeyDecryptException Thrown if the key could not be decrypted.
     */
    public static Object parseKey(Object key, char[] password) throws KeyEncryptedException, KeyDecryptException {
        // Unlike PrivateKeyParser, private key forms are accepted and returned so PublicKeyFactory
        // can derive the public key from them.
        try {
            // Check if this is a public key (already parsed).
            if(key instanceof SubjectPublicKeyInfo) {
                return key;
            }
    
            // Check if this is a PEM Key Pair
            else if (key instanceof PEMKeyPair) {
                // A key pair with no public part falls back to its private key info, from which
                // the public key can be derived.
                if(((PEMKeyPair)key).getPublicKeyInfo()==null) {
                    return ((PEMKeyPair)key).getPrivateKeyInfo();
                }
                return ((PEMKeyPair)key).getPublicKeyInfo();
            }
            // Check if this is a DER Key Pair
            else if (key instanceof DERKeyPair) {
                // Same fallback as for PEM pairs.
                if(((DERKeyPair)key).getPublicKeyInfo()==null) {
                    return ((DERKeyPair)key).getPrivateKeyInfo();
                }
                return ((DERKeyPair)key).getPublicKeyInfo();
            }
            
            // Check if this is a private key info.
            else if(key instanceof PrivateKeyInfo) {
                // Passed through unchanged; derivation happens in PublicKeyFactory.
                return key;
            }
            
            // Check if this is an encrypted PEM Key Pair
            else if(key instanceof PEMEncryptedKeyPair) {
                // Check if a password is given
                if(password == null) {
                    // A null password means none was given; decryption is not attempted.
                    throw new KeyEncryptedException("The key is protected with a password. You must provide the password to be able to decrypt the key.");
                }
                else {
                    // Decrypt key pair
                    PEMDecryptorProvider decryptionProv = new JcePEMDecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(password);
                    // No fallback here: if the decrypted pair has no public part, null is
                    // returned.
                    return ((PEMEncryptedKeyPair)key).decryptKeyPair(decryptionProv).getPublicKeyInfo();
                }
            }
            
            // Check if this is an encrypted private key info.
            else if(key instanceof PKCS8EncryptedPrivateKeyInfo) {
                // Check if a password is given
                if(password == null) {
                    throw new KeyEncryptedException("The key is protected with a password. You must provide the password to be able to decrypt the key.");
                }
                else {
                    // Decrypt private key info
                    InputDecryptorProvider decryptionProv = new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(password);
                    // Returns the private key info, so the caller derives the public key from it.
                    return ((PKCS8EncryptedPrivateKeyInfo)key).decryptPrivateKeyInfo(decryptionProv);
                }
            }
            
            // No information found
            else {
                // Unrecognized objects, including null, yield null.
                return null;
            }
        }
        // Decryption of the key failed
        catch(EncryptionException e) {
            // The original exception is not attached.
            throw new KeyDecryptException("The provided password is incorrect.");
        }
        // Failed to decode the key info structure
        catch(IOException | PKCSException | OperatorCreationException e) {
            // Try to determine if the decryption failed due to a wrong password
            if(e.getCause() instanceof IllegalArgumentException) {
                // An IllegalArgumentException as the cause is taken to mean a wrong password.
                throw new KeyDecryptException("The provided password is incorrect.");
            }
            // Another failure during decryption
            else {
                // Decoding failures of unencrypted input also end here with this decryption
                // message.
                throw new KeyDecryptException("Could not decrypt the private key.");
            }
        }
    }
}
