package com.zalsania.netx.cdt.shared.crypto.internal.io.writer;

import com.zalsania.netx.cdt.shared.crypto.AsymmetricKey;
import com.zalsania.netx.cdt.shared.crypto.KeyWriteException;
import com.zalsania.netx.cdt.shared.crypto.PrivateKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Writes PEM encoded data to a file.
 */
public class PEMWriter {
	
	/** Hidden default constructor. */
	private PEMWriter() {
	}
	
	/**
	 * Writes a key to a file in PEM format.
	 *
	 * @param file File to write.
	 * @param key AsymmetricKey to write.
	 * @throws KeyWriteException Exception is thrown if write failed.
	 */
	public static void writeFile(File file, AsymmetricKey key) throws KeyWriteException {
		// The file is opened and truncated before the null check, so a null key leaves an empty
		// file behind.
		try (FileOutputStream fileOutputStream = new FileOutputStream(file);
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
				PemWriter pemWriter = new PemWriter(outputStreamWriter)) {
			if (key == null) {
				throw new KeyWriteException("Could not write the provided key.");
			}
			
			String type;
			if (key instanceof PrivateKey) {
				// Private keys get an algorithm-specific label; with an algorithm named "RSA" this
				// gives "RSA PRIVATE KEY".
				type = String.format("%s PRIVATE KEY", ((PrivateKey) key).getAlgorithm().getName());
			} else {
				// Every non-private key is labelled as a generic public key.
				type = "PUBLIC KEY";
			}
			PemObject pemObject = new PemObject(type, key.getEncoded());
			pemWriter.writeObject(pemObject);
		} catch (IOException e) {
			throw new KeyWriteException("Error writing the provided key.", e);
		}
	}
}
