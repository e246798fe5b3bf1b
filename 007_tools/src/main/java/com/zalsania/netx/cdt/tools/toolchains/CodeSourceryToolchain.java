/*
 * Describes a toolchain registered under id "codesourcery", with the compiler and debugger at
 * fixed paths under its root. It adds no built-in include paths and reads its version from the
 * compiler's -dumpversion output.
 */
package com.zalsania.netx.cdt.tools.toolchains;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

public class CodeSourceryToolchain extends Toolchain {

	public CodeSourceryToolchain(final File rootDir, final String version) {
		super("codesourcery", rootDir, version);
	}

	public CodeSourceryToolchain(final File rootDir) {
		super("codesourcery", rootDir);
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
		// The platform is ignored, so with version "4.5.2" every platform gets
		// "arm-none-eabi/4.5.2/".
		return "arm-none-eabi/" + version + "/";
	}
	
	@Override
	public List<Path> getCompilerBuiltInIncludes() {
		return Collections.emptyList();
	}

	@Override
	protected String detectVersion() {
		// Runs during the base constructor, when only the id, rootDir and version fields of
		// Toolchain are set.
		return detectVersion(getCompiler(), "-dumpversion");
	}
}
