/*
 * Reads the whole file into memory and lets DERParser identify the key layout; only an I/O failure
 * becomes a KeyReadException, while unrecognised bytes yield null.
 */
package com.zalsania.netx.cdt.shared.crypto.internal.io.reader;

import com.zalsania.netx.cdt.shared.crypto.KeyReadException;
import com.zalsania.netx.cdt.shared.crypto.internal.io.reader.der.DERParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Implementation of {@link FileReader} for reading DER encoded data.
 */
public class DERReader implements FileReader {

	/** {@inheritDoc} */
	@Override
	public Object readFile(File file) throws KeyReadException {
		try {
			byte[] key = Files.readAllBytes(file.toPath());
			return DERParser.readObject(key);
		} catch (IOException e) {
			throw new KeyReadException("Failed to read the provided key.", e);
		}
	}
}
