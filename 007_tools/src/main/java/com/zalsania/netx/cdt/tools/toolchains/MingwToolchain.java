/*
 * Describes a toolchain registered under id "mingw32" that uses the MinGW gcc and plain gdb under
 * its root. It adds no built-in include paths and reads its version from the compiler's
 * -dumpversion output.
 */
package com.zalsania.netx.cdt.tools.toolchains;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

public class MingwToolchain extends Toolchain {

	public MingwToolchain(final File rootDir, final String version) {
		super("mingw32", rootDir, version);
	}

	public MingwToolchain(final File rootDir) {
		super("mingw32", rootDir);
	}

	@Override
	public File getCompiler() {
		return new File(rootDir, "bin/mingw32-gcc");
	}

	@Override
	public File getDebugger() {
		return new File(rootDir, "bin/gdb");
	}

	@Override
	public String getPlatformPrefix(String platform) {
		// The platform is ignored, so with version "6.3.0" every platform gets "mingw32/6.3.0/".
		return "mingw32/" + version + "/";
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
