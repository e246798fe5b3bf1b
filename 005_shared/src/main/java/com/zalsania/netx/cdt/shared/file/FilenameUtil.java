/*
 * Swaps a file name's extension. replaceExtension("a/b.txt", "md") gives "a/b.md", and a null or
 * empty extension just strips it, giving "a/b".
 */
package com.zalsania.netx.cdt.shared.file;

import org.apache.commons.io.FilenameUtils;

public class FilenameUtil {

	public static final String replaceExtension(String filename, String extension) {
		String filenameWithoutExtension = FilenameUtils.removeExtension(filename);
		if (extension == null || extension.isEmpty()) {
			return filenameWithoutExtension;
		} else {
			return filenameWithoutExtension + FilenameUtils.EXTENSION_SEPARATOR_STR + extension;
		}
	}
}
