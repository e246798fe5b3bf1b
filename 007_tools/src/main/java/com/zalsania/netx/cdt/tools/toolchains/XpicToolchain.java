/*
 * Describes an xPIC LLVM toolchain registered under id "llvm-xpic", with clang and xpic-gdb under
 * its root. It lists three built-in include folders and reads its version from llc's --version
 * output instead of the compiler's.
 */
package com.zalsania.netx.cdt.tools.toolchains;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XpicToolchain extends Toolchain {

	public XpicToolchain(final File rootDir, final String version) {
		super("llvm-xpic", rootDir, version);
	}

	public XpicToolchain(final File rootDir) {
		super("llvm-xpic", rootDir);
	}

	@Override
	public File getCompiler() {
		return new File(rootDir, "bin/clang");
	}

	@Override
	public File getDebugger() {
		return new File(rootDir, "bin/xpic-gdb");
	}

	@Override
	public String getPlatformPrefix(String platform) {
		// Only the exact string "xpic2" selects the xpic2 target. Any other value, null included,
		// falls back to xpic-zalsania-elf.
		String target = "xpic2".equals(platform) ? "xpic2-zalsania-elf" : "xpic-zalsania-elf";
		return target + "/" + version + "/";
	}
	
	@Override
	public List<Path> getCompilerBuiltInIncludes() {
		List<Path> xpicBuiltInIncludes = new ArrayList<>();
		xpicBuiltInIncludes.add(Paths.get(rootDir.getPath(), "include"));
		// The clang and gcc include folders use fixed version directory names, not the detected
		// toolchain version.
		xpicBuiltInIncludes.add(Paths.get(rootDir.getPath(), "lib", "clang", "3.4.2", "include"));
		xpicBuiltInIncludes.add(Paths.get(rootDir.getPath(), "lib", "gcc", "xpic-zalsania-elf", "0.1.1", "include"));
		return xpicBuiltInIncludes;
	}
	
	@Override
	protected String detectVersion() {
		Pattern versionRegex = Pattern.compile("Xpic compiler backend version\\: V([\\.0-9]+)");
		// If the base helper returns "x.x.x" because llc is missing or failed, the pattern finds
		// no match and the result stays "x.x.x".
		String versionOutput = detectVersion(getLLC(), "--version");
		Matcher versionMatcher = versionRegex.matcher(versionOutput);
		// For output containing "Xpic compiler backend version: V1.2.3", group 1 gives "1.2.3".
		// The first match in the output wins.
		return versionMatcher.find() ? versionMatcher.group(1) : "x.x.x";
	}
	
	private File getLLC() {
		return new File(rootDir, "bin/llc");
	}

}
