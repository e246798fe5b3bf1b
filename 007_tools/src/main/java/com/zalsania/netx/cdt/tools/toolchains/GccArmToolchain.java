/*
 * Describes a toolchain registered under id "gccarmemb" that uses arm-none-eabi tools under its
 * root. It turns a platform name into a target/version folder prefix and reads its version from
 * the compiler's -dumpversion output.
 */
package com.zalsania.netx.cdt.tools.toolchains;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GccArmToolchain extends Toolchain {

	public GccArmToolchain(final File rootDir, final String version) {
		super("gccarmemb", rootDir, version);
	}

	public GccArmToolchain(final File rootDir) {
		super("gccarmemb", rootDir);
	}

	@Override
	public File getCompiler() {
		return new File(rootDir, "bin/arm-none-eabi-gcc");
	}

	@Override
	public File getDebugger() {
		return new File(rootDir, "bin/arm-none-eabi-gdb");
	}

	@Override
	public String getPlatformPrefix(String platform) {
		// The older netX chips share the generic arm-none-eabi target. netx90 variants and
		// netx4000 get core-specific targets. The map is rebuilt on every call.
		Map<String, String> platformPrefixes = new HashMap<>();
		platformPrefixes.put("netx", "arm-none-eabi");
		platformPrefixes.put("netx10", "arm-none-eabi");
		platformPrefixes.put("netx51", "arm-none-eabi");
		platformPrefixes.put("netx52", "arm-none-eabi");
		platformPrefixes.put("netx90", "armv7em-none-eabi");
		platformPrefixes.put("netx90_app", "armv7em-none-eabi");
		platformPrefixes.put("netx90_app_softfp", "armv7em-none-eabi");
		// Only the hard-float variant selects the eabihf target; "netx90_app_softfp" and plain
		// "netx90_app" use the same target as "netx90".
		platformPrefixes.put("netx90_app_hardfp", "armv7em-none-eabihf");
		platformPrefixes.put("netx100", "arm-none-eabi");
		platformPrefixes.put("netx500", "arm-none-eabi");
		platformPrefixes.put("netx4000", "armv7r-none-eabi");

		if (!platformPrefixes.containsKey(platform)) {
			// Any platform missing from the map, null included, gets this placeholder, which holds
			// no real version. For example, "netx4000" with version "9.2.1" would instead give
			// "armv7r-none-eabi/9.2.1/".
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
