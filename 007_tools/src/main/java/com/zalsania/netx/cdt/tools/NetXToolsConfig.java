/*
 * Keeps one fixed version string per tool id, and NetXToolsManager turns that version into the
 * versioned folder of each bundled tool or toolchain.
 */
package com.zalsania.netx.cdt.tools;

import java.net.URL;
import java.util.Map;

/**
 * Holds the versions of the bundled tools, keyed by tool id.
 * 
 */
public class NetXToolsConfig {
	/**
	 * Map.ofEntries builds an unmodifiable map and rejects duplicate keys and null values. The
	 * codesourcery and ecoscentric ids have no entry here, so getVersions throws for them.
	 */
	static final Map<String, String> TOOLS_VERSION_MAP = Map.ofEntries(
			Map.entry("openocd", "0.12.0"), Map.entry("flasher-cli", "2.0.3"), Map.entry("doxygen", "1.8.11"),
			Map.entry("graphviz", "2.38"), Map.entry("plantuml", "1.2021.1"), Map.entry("tagtool", "1.5.0.4"),
			Map.entry("hbootCompiler", "1.1.0"), Map.entry("hbootImageSign", "1.0.1"), Map.entry("hwConfigTool", "4.1.7"),
			Map.entry("llvm-xpic", "1.0.0.0"), Map.entry("gccarmemb", "4.9.3"), Map.entry("mingw32", "4.9.3"),
			Map.entry("make", "4.4"), Map.entry("gnu-coreutils", "5.3.0"), Map.entry("cmake", "3.29.6"));

	public NetXToolsConfig() {
	}

	public URL getDownloadUrl(String fullId) {
		throw new RuntimeException("Not implemented yet.");
	}

	public void setDownloadUrl(String fullId, URL url) {
		throw new RuntimeException("Not implemented yet.");
	}

	public URL getDownloadUrl(String id, String version) {
		throw new RuntimeException("Not implemented yet.");
	}

	/**
	 * Wraps the single mapped version in a one-element array, so callers read index 0. An unknown
	 * id throws a RuntimeException rather than returning null or an empty array.
	 */
	public String[] getVersions(String id) {
		if (TOOLS_VERSION_MAP.containsKey(id)) {
			return new String[] { TOOLS_VERSION_MAP.get(id) };
		} else {
			throw new RuntimeException("No tool with id '" + id + "' found.");
		}
	}
}
