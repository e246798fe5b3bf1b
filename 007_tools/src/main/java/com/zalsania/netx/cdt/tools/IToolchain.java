package com.zalsania.netx.cdt.tools;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

/**
 * Defines the toolchain interface. The NetX IDE supports customized
 * toolchains. On startup, the built-in toolchains are loaded for each
 * compiler and the preferred one is set as active toolchain in the tools
 * manager instance. The user may select another built-in version of the same
 * toolchain or select a customized version. A customized toolchain uses a
 * toolchain folder in some arbitrary place on the hard disk.
 * 
 */
public interface IToolchain {
	/**
	 * Marker for a toolchain with no version; compare with equals, since getBuiltInToolchain
	 * matches versions by string equality.
	 */
	String VERSION_UNKNOWN_NOTFOUND = "x.x.x";

	/**
	 * Toolchain id, one of the TOOLCHAIN_ constants; used as the key for active and built-in
	 * toolchains.
	 */
	String getId();

	/**
	 * Gets the version-part of the toolchain.
	 * 
	 * @return The version, or {@link #VERSION_UNKNOWN_NOTFOUND} to indicate that
	 *         no version information is available.
	 */
	String getVersion();

	/**
	 * Toolchain directory; for built-in toolchains this is the build tools path plus folder name
	 * plus version.
	 */
	File getRootDir();

	File getCompiler();

	/**
	 * Fetches the toolchain compiler's built-in include directories.
	 * 
	 * @return The list of built-in include directories.
	 */
	List<Path> getCompilerBuiltInIncludes();

	File getDebugger();

	/**
	 * Fetches the toolchain platform-prefix for the given cpu variant.
	 * 
	 * @param cpuVariant The cpu variant, like "netx 4000", etc.
	 * @return The tools mapped platform for the corresponding cpu-variant.
	 */
	String getPlatformPrefix(String cpuVariant);
}
