package com.zalsania.netx.cdt.shared.crypto;

import com.zalsania.netx.cdt.shared.crypto.internal.PrivateKeyFactory;
import com.zalsania.netx.cdt.shared.crypto.internal.PrivateKeyParser;
import com.zalsania.netx.cdt.shared.crypto.internal.PublicKeyFactory;
import com.zalsania.netx.cdt.shared.crypto.internal.PublicKeyParser;
import com.zalsania.netx.cdt.shared.crypto.internal.io.reader.FileReader;
import com.zalsania.netx.cdt.shared.crypto.internal.io.reader.FileReaderRegistry;
import com.zalsania.netx.cdt.shared.crypto.internal.io.writer.DERWriter;
import com.zalsania.netx.cdt.shared.crypto.internal.io.writer.PEMWriter;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Locale;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.PrimeCertaintyCalculator;

/**
 * Reads, writes, compares and generates keys. The file format of a key file is chosen by its
 * extension ("pem" or "der").
 */
public class KeyUtil {

    /** The public exponent of generated RSA keys (F4). */
    private static final BigInteger RSA_PUBLIC_EXPONENT = BigInteger.valueOf(65537);

    /**
     * Private constructor to prevent instantiation.
     */
    private KeyUtil() {
    }

    /**
     * Reads a public key from a PEM or DER file. A private key file gives its public key.
     *
     * @param file The key file.
     * @param password The password of an encrypted key or {@code null}.
     * @return The public key.
     * @throws KeyReadException Thrown if the file holds no readable key.
     * @throws KeyEncryptedException Thrown if the key is encrypted and no password was given.
     * @throws KeyDecryptException Thrown if the key could not be decrypted.
     */
    public static PublicKey readPublicKey(File file, char[] password)
            throws KeyReadException, KeyEncryptedException, KeyDecryptException {
        // The reader is chosen by file extension, so an unsupported extension fails with
        // KeyReadException before any parsing. The parser raises the encrypted and decrypt
        // exceptions.
        Object keyInfo = PublicKeyParser.parseKey(getReader(file).readFile(file), password);
        // A null from the factory means the parsed structure holds no usable public key. It is
        // reported as a read failure, not returned.
        PublicKey key = PublicKeyFactory.createKey(keyInfo);
        if (key == null) {
            throw new KeyReadException("The provided file does not contain a valid public key.");
        }
        return key;
    }

    /**
     * Reads a private key from a PEM or DER file.
     *
     * @param file The key file.
     * @param password The password of an encrypted key or {@code null}.
     * @return The private key.
     * @throws KeyReadException Thrown if the file holds no readable private key.
     * @throws KeyEncryptedException Thrown if the key is encrypted and no password was given.
     * @throws KeyDecryptException Thrown if the key could not be decrypted.
     */
    public static PrivateKey readPrivateKey(File file, char[] password)
            throws KeyReadException, KeyEncryptedException, KeyDecryptException {
        Object keyInfo = PrivateKeyParser.parseKey(getReader(file).readFile(file), password);
        PrivateKey key = PrivateKeyFactory.createKey(keyInfo);
        if (key == null) {
            throw new KeyReadException("The provided file does not contain a valid private key.");
        }
        return key;
    }

    /**
     * Writes a key to a file.
     *
     * @param file The file to write.
     * @param key The key to write.
     * @param format The file format.
     * @throws KeyWriteException Thrown if writing failed.
     */
    public static void writeKey(File file, AsymmetricKey key, KeyFormat format) throws KeyWriteException {
        // Any format other than DER, null included, writes PEM.
        if (format == KeyFormat.DER) {
            DERWriter.writeFile(file, key);
        } else {
            PEMWriter.writeFile(file, key);
        }
    }

    /**
     * Checks that the private key belongs to the public key.
     *
     * @param publicKey The public key.
     * @param privateKey The private key.
     * @return {@code true} if both keys are parts of the same key pair.
     */
    public static boolean validateMatchingKeyPair(PublicKey publicKey, PrivateKey privateKey) {
        // Keys of different algorithms never match. For RSA only the modulus and public exponent
        // are compared; the private exponent is not.
        if (publicKey instanceof RSAPublicKey && privateKey instanceof RSAPrivateKey) {
            RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;
            RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) privateKey;
            return rsaPublicKey.getModulus().equals(rsaPrivateKey.getModulus())
                    && rsaPublicKey.getExponent().equals(rsaPrivateKey.getPublicExponent());
        }
        if (publicKey instanceof ECPublicKey && privateKey instanceof ECPrivateKey) {
            ECPublicKey ecPublicKey = (ECPublicKey) publicKey;
            ECPrivateKey ecPrivateKey = (ECPrivateKey) privateKey;
            // Compares the public point Q and every curve parameter (p, a, b, G, n). The same
            // point on another curve does not count as a match.
            return ecPublicKey.getQX().equals(ecPrivateKey.getQX()) && ecPublicKey.getQY().equals(ecPrivateKey.getQY())
                    && ecPublicKey.getP().equals(ecPrivateKey.getP()) && ecPublicKey.getA().equals(ecPrivateKey.getA())
                    && ecPublicKey.getB().equals(ecPrivateKey.getB()) && ecPublicKey.getGX().equals(ecPrivateKey.getGX())
                    && ecPublicKey.getGY().equals(ecPrivateKey.getGY()) && ecPublicKey.getN().equals(ecPrivateKey.getN());
        }
        return false;
    }

    /**
     * Generates an RSA key pair and writes both keys, each in the format of its file extension.
     *
     * @param publicKeyFile The file for the public key.
     * @param privateKeyFile The file for the private key.
     * @param keyStrength The key strength in bits.
     * @throws KeyWriteException Thrown if writing a key failed.
     */
    public static void generateRSAKeyPair(File publicKeyFile, File privateKeyFile, int keyStrength)
            throws KeyWriteException {
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        // keyStrength is the modulus size in bits. The prime certainty is the library default for
        // that size, and each call uses a new SecureRandom.
        generator.init(new RSAKeyGenerationParameters(RSA_PUBLIC_EXPONENT, new SecureRandom(), keyStrength,
                PrimeCertaintyCalculator.getDefaultCertainty(keyStrength)));
        AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
        // The public key is written first. If the private key write then fails, the public key
        // file stays behind. Each file gets the format of its own extension, so "pub.der" with
        // "priv.pem" is allowed.
        writeKey(publicKeyFile, new RSAPublicKey((RSAKeyParameters) keyPair.getPublic()), getFormat(publicKeyFile));
        writeKey(privateKeyFile, new RSAPrivateKey((RSAPrivateCrtKeyParameters) keyPair.getPrivate()),
                getFormat(privateKeyFile));
    }

    /**
     * Gets the lower-case extension of a file name, or an empty string if it has none.
     */
    private static String getExtension(File file) {
        String name = file.getName();
        int index = name.lastIndexOf('.');
        // Only the last dot counts. "key.pub.DER" gives "der", while "key" and "key." both give
        // "".
        return index < 0 ? "" : name.substring(index + 1).toLowerCase(Locale.ROOT);
    }

    private static KeyFormat getFormat(File file) {
        // Writing falls back to PEM for any extension, for example "key.txt". Reading the same
        // file later still fails if the registry has no reader for that extension.
        return "der".equals(getExtension(file)) ? KeyFormat.DER : KeyFormat.PEM;
    }

    private static FileReader getReader(File file) throws KeyReadException {
        // The registry is looked up by lower-case extension without the dot.
        FileReader reader = FileReaderRegistry.get(getExtension(file));
        if (reader == null) {
            // %n inserts the platform line separator between the two parts of the message.
            throw new KeyReadException(String.format("The file extension of %s is not supported.%nSupported extensions: %s",
                    file.getName(), FileReaderRegistry.getExtensions()));
        }
        return reader;
    }
}
