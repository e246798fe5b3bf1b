/*
 * Tests KeyUtil's key file reading and writing against files in a per-test temporary directory.
 * RSA pairs come from KeyUtil.generateRSAKeyPair, while EC pairs on the secp256r1 curve are built
 * directly with Bouncy Castle and wrapped in ECPublicKey and ECPrivateKey. Both kinds of pair are
 * written in every KeyFormat and must read back equal. The other tests check that a generated
 * public key reports its bit length and matches only its own private key. They also check that a
 * PKCS#8 PEM file encrypted with AES-256-CBC is refused without a password and read with the right
 * one.
 */
package com.zalsania.netx.cdt.shared.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Path;
import java.security.SecureRandom;

import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.util.io.pem.PemWriter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyUtilTest {

    /**
     * JUnit creates this directory fresh for each test and deletes it afterwards, so tests may
     * reuse file names without clashing.
     */
    @TempDir
    Path dir;

    private File file(String name) {
        return dir.resolve(name).toFile();
    }

    /**
     * ECNamedDomainParameters carries the curve's object identifier along with its parameters.
     * Each call uses a new SecureRandom and yields an unrelated key pair.
     */
    private static AsymmetricCipherKeyPair generateEC() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(new ECNamedDomainParameters(SECObjectIdentifiers.secp256r1,
                ECNamedCurveTable.getByName("secp256r1")), new SecureRandom()));
        return generator.generateKeyPair();
    }

    @Test
    void keysWrittenAsPemAndDerReadBackEqual() throws Exception {
        // The RSA pair goes through files while the EC pair stays in memory. Index 0 of both
        // arrays is RSA and index 1 is EC, so the two arrays must stay aligned by index.
        KeyUtil.generateRSAKeyPair(file("rsa_pub.pem"), file("rsa_priv.pem"), 1024);
        AsymmetricCipherKeyPair ec = generateEC();
        PublicKey[] publicKeys = { KeyUtil.readPublicKey(file("rsa_pub.pem"), null),
                new ECPublicKey((ECPublicKeyParameters) ec.getPublic()) };
        PrivateKey[] privateKeys = { KeyUtil.readPrivateKey(file("rsa_priv.pem"), null),
                new ECPrivateKey((ECPrivateKeyParameters) ec.getPrivate()) };
        // Every pair and format writes to the same two file names, so each iteration overwrites
        // the previous one. The assertion message names the format and pair index to locate a
        // failure.
        for (int i = 0; i < publicKeys.length; i++) {
            for (KeyFormat format : KeyFormat.values()) {
                String extension = format.name().toLowerCase();
                File publicFile = file("pub." + extension);
                File privateFile = file("priv." + extension);
                KeyUtil.writeKey(publicFile, publicKeys[i], format);
                KeyUtil.writeKey(privateFile, privateKeys[i], format);
                assertEquals(publicKeys[i], KeyUtil.readPublicKey(publicFile, null), format + " " + i);
                assertEquals(privateKeys[i], KeyUtil.readPrivateKey(privateFile, null), format + " " + i);
                // The public key is derived from a private key file too
                assertEquals(publicKeys[i], KeyUtil.readPublicKey(privateFile, null), format + " " + i);
            }
        }
    }

    @Test
    void generatedPairMatchesAndForeignDoesNot() throws Exception {
        // The two pairs are generated independently, so priv2 serves as a private key that does
        // not belong to pub1.
        KeyUtil.generateRSAKeyPair(file("pub1.der"), file("priv1.der"), 1024);
        KeyUtil.generateRSAKeyPair(file("pub2.pem"), file("priv2.pem"), 1024);
        PublicKey publicKey = KeyUtil.readPublicKey(file("pub1.der"), null);
        // The strength is the 1024 bits requested at generation.
        assertEquals(1024, publicKey.getKeyStrength());
        assertTrue(KeyUtil.validateMatchingKeyPair(publicKey, KeyUtil.readPrivateKey(file("priv1.der"), null)));
        assertFalse(KeyUtil.validateMatchingKeyPair(publicKey, KeyUtil.readPrivateKey(file("priv2.pem"), null)));
    }

    @Test
    void encryptedKeyNeedsPassword() throws Exception {
        // Only the private half is kept; the expected value on the last line wraps these same
        // parameters.
        ECPrivateKeyParameters key = (ECPrivateKeyParameters) generateEC().getPrivate();
        char[] password = "secret".toCharArray();
        File encrypted = file("encrypted.pem");
        // The encrypted file is produced with Bouncy Castle's own PEM writer rather than KeyUtil,
        // so reading is tested against a file KeyUtil did not write.
        try (PemWriter writer = new PemWriter(new FileWriter(encrypted))) {
            writer.writeObject(new PKCS8Generator(PrivateKeyInfoFactory.createPrivateKeyInfo(key),
                    new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC)
                            .setProvider(new BouncyCastleProvider()).setPassword(password).build()));
        }
        // A null password on an encrypted file must raise KeyEncryptedException specifically, not
        // return a key or fail some other way.
        assertThrows(KeyEncryptedException.class, () -> KeyUtil.readPrivateKey(encrypted, null));
        assertEquals(new ECPrivateKey(key), KeyUtil.readPrivateKey(encrypted, password));
    }
}
