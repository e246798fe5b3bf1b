/*
 * Opens the file as a character stream and lets BouncyCastle's PEMParser decode the first PEM
 * block. Failures become KeyReadExceptions that either report an invalid key or keep the
 * underlying cause.
 */
package com.zalsania.netx.cdt.shared.crypto.internal.io.reader;

import com.zalsania.netx.cdt.shared.crypto.KeyReadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.bouncycastle.openssl.PEMException;
import org.bouncycastle.openssl.PEMParser;

/**
 * Implementation of {@link FileReader} for reading PEM encoded data.
 */
public class PEMReader implements FileReader {
	
	/** {@inheritDoc} */
	@Override
	public Object readFile(File file) throws KeyReadException {
		// The reader uses the platform default charset, and all three resources close in reverse
		// order.
		try (InputStream inputStream = new FileInputStream(file);
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				PEMParser pemParser = new PEMParser(inputStreamReader)) {
			return pemParser.readObject();
		} catch (IllegalArgumentException e) {
			throw new KeyReadException("The provided key is invalid.");
		} catch (PEMException e) {
			// An IllegalArgumentException as the cause, or as the cause's cause, marks bad key
			// content and is reported without the exception chain.
			if (e.getCause() instanceof IllegalArgumentException
					|| e.getCause().getCause() instanceof IllegalArgumentException) {
				throw new KeyReadException("The provided key is invalid.");
			} else {
				throw new KeyReadException("Could not read the provided key.", e);
			}
		} catch (IOException e) {
			throw new KeyReadException("Failed to read the provided key.", e);
		}
	}
}
