package com.zalsania.netx.cdt.shared.crypto.internal.io.writer;

import com.zalsania.netx.cdt.shared.crypto.AsymmetricKey;
import com.zalsania.netx.cdt.shared.crypto.KeyWriteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes DER encoded data to a file.
 */
public class DERWriter {
	
	/** Hidden default constructor. */
	private DERWriter() {
	}
	
	/**
	 * Writes a key file in DER format.
	 *
	 * @param file File to write.
	 * @param key AsymmetricKey to write.
	 * @throws KeyWriteException Exception is thrown if write failed.
	 */
	public static void writeFile(File file, AsymmetricKey key) throws KeyWriteException {
		try {
			// The null check runs inside the try but throws KeyWriteException directly, which the
			// IOException handler does not catch.
			if (key == null) {
				throw new KeyWriteException("Could not write the provided key.");
			}
			
			// Existing content is replaced; the raw encoding is written with no header.
			Files.write(file.toPath(), key.getEncoded());
		} catch (IOException e) {
			throw new KeyWriteException("Error writing the provided key.", e);
		}
	}
}
