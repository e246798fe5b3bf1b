/*
 * Describes a toolchain registered under id "ecoscentric" that uses arm-eabi tools under its root.
 * It maps the two platforms it supports to target folder names and reads its version from the
 * compiler's -dumpversion output.
 */
package com.zalsania.netx.cdt.tools.toolchains;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ECosCentricToolchain extends Toolchain {

	public ECosCentricToolchain(final File rootDir, final String version) {
		super("ecoscentric", rootDir, version);
	}

	public ECosCentricToolchain(final File rootDir) {
		super("ecoscentric", rootDir);
	}

	@Override
	public File getCompiler() {
		return new File(rootDir, "bin/arm-eabi-gcc");
	}

	@Override
	public File getDebugger() {
		return new File(rootDir, "bin/arm-eabi-gdb");
	}

	@Override
	public String getPlatformPrefix(String platform) {
		// The map is rebuilt on each call, and netx90 and netx4000 are the only known keys. With
		// version "5.3.0", "netx90" gives "armv7em-ecoscentric-ecospro-eabi/5.3.0/".
		Map<String, String> platformPrefixes = new HashMap<>();
		platformPrefixes.put("netx90", "armv7em-ecoscentric-ecospro-eabi");
		platformPrefixes.put("netx4000", "armv7r-ecoscentric-ecospro-eabi");

		if (!platformPrefixes.containsKey(platform)) {
			// An unknown or null platform gets this placeholder path and ignores the detected
			// version.
			return "unknown-notfound-none/x.x.x/";
		}
		String target = platformPrefixes.get(platform);
		return target + "/" + version + "/";
	}
	
	@Override
	public List<Path> getCompilerBuiltInIncludes() {
		return Collections.emptyList();
	}

	@Override
	protected String detectVersion() {
		return detectVersion(getCompiler(), "-dumpversion");
	}
}
