package com.zalsania.netx.cdt.shared.crypto.internal.io.reader;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps lower-case file extensions to readers; lookups are case-sensitive and return null for an
 * unknown extension.
 */
public class FileReaderRegistry {
	
	/** File readers. */
	private static final Map<String, FileReader> FILE_READER_REGISTRY = new LinkedHashMap<>();
	
	static {
		// A LinkedHashMap keeps this insertion order, so getExtensions lists "pem" before "der".
		FILE_READER_REGISTRY.put("pem", new PEMReader());
		FILE_READER_REGISTRY.put("der", new DERReader());
	}
	
	/**
	 * Gets the file reader for a certain extension.
	 *
	 * @param extension File extension.
	 * @return File reader.
	 */
	public static FileReader get(String extension) {
		return FILE_READER_REGISTRY.get(extension);
	}
	
	/**
	 * Gets the set of supported file extensions.
	 *
	 * @return Set of supported file extensions.
	 */
	public static Set<String> getExtensions() {
		// This is the live key set of the shared registry; removing from it removes the reader.
		return FILE_READER_REGISTRY.keySet();
	}
}
