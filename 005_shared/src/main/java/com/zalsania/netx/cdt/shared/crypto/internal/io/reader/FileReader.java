package com.zalsania.netx.cdt.shared.crypto.internal.io.reader;

import com.zalsania.netx.cdt.shared.crypto.KeyReadException;

import java.io.File;

/**
 * Interface for reading a file and returning the wrapped object.
 */
public interface FileReader {
	
	/**
	 * Reads a file and returns an object corresponding to the content of the file.
	 *
	 * @param file File to read.
	 * @return An object read from the file.
	 * @throws KeyReadException Exception is thrown if read of the file failed.
	 */
	Object readFile(File file) throws KeyReadException;
}
