/*
 * Reads a public or private key file and accepts it only if it is an unencrypted, non-EC key whose
 * bit strength is in the supported set. Each rejection is reported in an error dialog on the given
 * shell, and the method returns null. Both extract methods follow the same order: read the file,
 * reject encrypted keys, reject EC keys, then check strength through isKeyStrengthSupported, which
 * looks up the allowed sizes by key type through getSupportedKeyStrength.
 */
package com.zalsania.netx.tools.flasher.helperbinaries;

import com.zalsania.netx.cdt.shared.crypto.ECPrivateKey;
import com.zalsania.netx.cdt.shared.crypto.ECPublicKey;
import com.zalsania.netx.cdt.shared.crypto.Key;
import com.zalsania.netx.cdt.shared.crypto.KeyEncryptedException;
import com.zalsania.netx.cdt.shared.crypto.KeyException;
import com.zalsania.netx.cdt.shared.crypto.KeyUtil;
import com.zalsania.netx.cdt.shared.crypto.PrivateKey;
import com.zalsania.netx.cdt.shared.crypto.PublicKey;
import com.zalsania.netx.cdt.shared.crypto.RSAPrivateKey;
import com.zalsania.netx.cdt.shared.crypto.RSAPublicKey;
import com.zalsania.netx.tools.flasher.FlashPlugin;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

public class KeyExtractor {

    /**
     * LinkedHashSet keeps insertion order, so the set prints in the error message as [2048, 3072,
     * 4096].
     */
    private static final Set<Integer> SUPPORTED_RSA_KEY_STRENGTH = Collections
            .unmodifiableSet(new LinkedHashSet<>(Arrays.asList(2048, 3072, 4096)));

    private static final Set<Integer> SUPPORTED_EC_KEY_STRENGTH = Collections
            .unmodifiableSet(new LinkedHashSet<>(Arrays.asList(256, 384, 512)));

    public static PublicKey extractPublicKey(Shell shell, File publicKeyFile) {
        PublicKey publicKey = null;
        try {
            publicKey = KeyUtil.readPublicKey(publicKeyFile, null);
        } catch (KeyEncryptedException e) {
            FlashPlugin.showErrorDialog(shell, "Error", "Encrypted private keys are not supported.");
            return null;
        } catch (KeyException e) {
            FlashPlugin.log("An error occurred while processing the public key", e.getCause());
            FlashPlugin.showErrorDialog(shell, "Error", e.getMessage());
        }

        if (publicKey instanceof ECPublicKey) {
            FlashPlugin.showErrorDialog(shell, "Error", "The EC cryptographic algorithm is currently not supported.");
            return null;
        }

        // Example: an RSA key of 1024 bits is not in the RSA set, so the user sees its strength
        // and algorithm followed by the allowed list, and null is returned.
        if (publicKey != null && !isKeyStrengthSupported(publicKey)) {
            String message = String.format("The %d %s key strength is not supported.%n" + //
                    "Supported key strength: %s", //
                    publicKey.getKeyStrength(), //
                    publicKey.getAlgorithm(), //
                    getSupportedKeyStrength(publicKey));
            FlashPlugin.showErrorDialog(shell, "Error", message);
            return null;
        }
        return publicKey;
    }

    public static PrivateKey extractPrivateKey(Shell shell, File privateKeyFile) {
        PrivateKey privateKey = null;
        try {
            privateKey = KeyUtil.readPrivateKey(privateKeyFile, null);
        } catch (KeyEncryptedException e) {
            FlashPlugin.showErrorDialog(shell, "Error", "Encrypted private keys are not supported.");
            return null;
        } catch (KeyException e) {
            // As for the public key: the failure is logged and shown, privateKey stays null and
            // falls through to the final return.
            FlashPlugin.log("An error occurred while processing the private key", e.getCause());
            FlashPlugin.showErrorDialog(shell, "Error", e.getMessage());
        }

        if (privateKey instanceof ECPrivateKey) {
            FlashPlugin.showErrorDialog(shell, "Error", "The EC cryptographic algorithm is currently not supported.");
            return null;
        }

        if (privateKey != null && !isKeyStrengthSupported(privateKey)) {
            String message = String.format("The %d %s key strength is not supported.%n" + //
                    "Supported key strength: %s", //
                    privateKey.getKeyStrength(), //
                    privateKey.getAlgorithm(), //
                    getSupportedKeyStrength(privateKey));
            FlashPlugin.showErrorDialog(shell, "Error", message);
            return null;
        }
        return privateKey;
    }

    /**
     * Picks the allowed sizes by the key's concrete class. A key that is neither RSA nor EC gets
     * an empty set, so isKeyStrengthSupported rejects it whatever its size.
     */
    private static Set<Integer> getSupportedKeyStrength(Key key) {
        if (key instanceof RSAPublicKey || key instanceof RSAPrivateKey) {
            return SUPPORTED_RSA_KEY_STRENGTH;
        }

        if (key instanceof ECPublicKey || key instanceof ECPrivateKey) {
            return SUPPORTED_EC_KEY_STRENGTH;
        }

        return Collections.emptySet();
    }

    private static boolean isKeyStrengthSupported(Key key) {
        return getSupportedKeyStrength(key).contains(key.getKeyStrength());
    }
}
