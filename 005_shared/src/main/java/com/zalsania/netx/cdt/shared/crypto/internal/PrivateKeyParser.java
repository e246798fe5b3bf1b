package com.zalsania.netx.cdt.shared.crypto.internal;

import com.zalsania.netx.cdt.shared.crypto.KeyDecryptException;
import com.zalsania.netx.cdt.shared.crypto.KeyEncryptedException;
import com.zalsania.netx.cdt.shared.crypto.KeyReadException;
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
 * Class used to parse private key data.
 */
public class PrivateKeyParser {
    
    /**
     * Parses key data from the given key object.
     * 
     * @param key The key object read from the key file.
     * @param password The password to use for decrypting encrypted keys.
     * 
     * @return The private key info or {@code null} if no private key info was found.
     * @throws KeyEncryptedException Thrown if the private key is encrypted and no password was given.
     * @throws KeyDecryptException Thrown if the key could not be decrypted.
     * @throws KeyReadException Thrown if the key is not a private key.
     */
    public static Object parseKey(Object key, char[] password) throws KeyReadException, KeyEncryptedException, KeyDecryptException {
        // Order matters only for readability here since the types are distinct; unencrypted forms
        // return directly, encrypted forms need the password.
        try {
            // Check if this is a private key (already parsed)
            if(key instanceof PrivateKeyInfo) {
                return key;
            }
            
            // Check if this is a PEM Key Pair
            else if(key instanceof PEMKeyPair) {
                // A PEM pair may lack a public part, but the private part is what is wanted here.
                return ((PEMKeyPair)key).getPrivateKeyInfo();
            }
            // Check if this is a DER Key Pair
            else if (key instanceof DERKeyPair) {
                return ((DERKeyPair)key).getPrivateKeyInfo();
            }
            // Check if this is an encrypted PEM Key Pair
            else if(key instanceof PEMEncryptedKeyPair) {
                // Check if a password is given
                if(password == null) {
                    // A null password is treated as "not given"; an empty array is passed on and
                    // will fail during decryption instead.
                    throw new KeyEncryptedException("The key is protected with a password. You must provide the password to be able to decrypt the key.");
                }
                else {
                    // Decrypt key pair
                    PEMDecryptorProvider decryptionProv = new JcePEMDecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(password);
                    // A fresh BouncyCastle provider is passed directly so decryption does not
                    // depend on the provider being registered globally.
                    return ((PEMEncryptedKeyPair)key).decryptKeyPair(decryptionProv).getPrivateKeyInfo();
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
                    return ((PKCS8EncryptedPrivateKeyInfo)key).decryptPrivateKeyInfo(decryptionProv);
                }
            }
            
            // Check if this is a public key
            else if(key instanceof SubjectPublicKeyInfo) {
                // Public keys are rejected explicitly so the caller gets a specific message
                // instead of a null result.
                throw new KeyReadException("The provided key is public. You must provide a private key.");
            }
            
            // No information found
            else {
                // Unrecognized objects, including null, return null; only public keys raise an
                // error.
                return null;
            }
        }
        // Decryption of the key failed
        catch(EncryptionException e) {
            // The original exception is not attached, so its detail is lost; the message assumes a
            // wrong password.
            throw new KeyDecryptException("The provided password is incorrect.");
        }
        // Failed to decode the key info structure
        catch(IOException | PKCSException | OperatorCreationException e) {
            // Try to determine if the decryption failed due to a wrong password
            if(e.getCause() instanceof IllegalArgumentException) {
                // An IllegalArgumentException as the cause is taken as a sign of a wrong password;
                // this is a heuristic based on how decryption failures surface.
                throw new KeyDecryptException("The provided password is incorrect.");
            }
            // Another failure during decryption
            else {
                // Plain IOExceptions from decoding also land here, so this message is used even
                // when no decryption was attempted.
                throw new KeyDecryptException("Could not decrypt the private key.");
            }
        }
    }
}
