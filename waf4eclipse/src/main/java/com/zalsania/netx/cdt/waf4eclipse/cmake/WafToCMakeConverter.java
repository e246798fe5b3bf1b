/*
 * Turns the build targets in a WAF project's wscript files into a CMakeLists.txt in the CMake
 * project's root. convert starts readWscript at the WAF project's location. readWscript scans the
 * comment-stripped text with regular expressions instead of running Python, and uses closing and
 * valueEnd to cut out each call's keyword arguments. values then splits the strings and expands
 * ant_glob patterns through glob. Each target becomes a keyword-to-strings map, and recursed
 * directories' targets are appended after their parent's. convert then prints one CMake target per
 * map and refreshes the project.
 */
package com.zalsania.netx.cdt.waf4eclipse.cmake;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes the CMakeLists.txt of a CMake project from the build targets of a WAF project's wscript
 * files: each bld.program/stlib/shlib/objects (or bld(features=...)) call becomes a CMake target
 * with its sources, includes, defines, flags and used targets; bld.recurse is followed.
 */
public class WafToCMakeConverter {

	/**
	 * Group 1 holds the kind for bld.program/stlib/shlib/objects and is null for a plain bld(
	 * call, whose kind then comes from its features.
	 */
	private static final Pattern TARGET_CALL = Pattern.compile("\\bbld(?:\\.(program|stlib|shlib|objects))?\\s*\\(");
	private static final Pattern RECURSE = Pattern.compile("\\bbld\\.recurse\\s*\\(");
	/**
	 * The lookahead stops comparisons such as a == b from being read as keyword arguments.
	 */
	private static final Pattern KEYWORD = Pattern.compile("(\\w+)\\s*=(?!=)\\s*");
	private static final Pattern STRING = Pattern.compile("'([^']*)'|\"([^\"]*)\"");
	/**
	 * Maps a wscript keyword to the CMake command that writes its values; convert emits them in
	 * this order, each only when the target has values for it.
	 */
	private static final String[][] CMAKE_COMMANDS = { { "includes", "target_include_directories" },
			{ "defines", "target_compile_definitions" }, { "cflags", "target_compile_options" },
			{ "linkflags", "target_link_options" }, { "use", "target_link_libraries" } };

	private final IProject wafProject;
	private final IProject cmakeProject;

	public WafToCMakeConverter(IProject wafProject, IProject cmakeProject) {
		this.wafProject = wafProject;
		this.cmakeProject = cmakeProject;
	}

	public void convert(IProgressMonitor monitor) throws IOException, CMakeConverterException {
		// One unit is done once the wscripts are read, the other after the file is written and
		// refreshed.
		monitor.beginTask("Generating CMake build scripts...", 2);
		File wafDir = wafProject.getLocation().toFile();
		List<Map<String, List<String>>> targets = new ArrayList<>();
		readWscript(wafDir.toPath(), "", targets);
		if (targets.isEmpty()) {
			throw new CMakeConverterException("No build target (bld.program, bld.stlib, ...) found in " + new File(wafDir, "wscript"));
		}
		monitor.worked(1);

		StringBuilder out = new StringBuilder("# Generated from the wscript files of the WAF project ")
				.append(wafProject.getName()).append("\ncmake_minimum_required(VERSION 3.13)\nproject(")
				.append(cmakeName(cmakeProject.getName())).append(" C CXX ASM)\n");
		for (Map<String, List<String>> target : targets) {
			// readWscript puts one-element target, kind and type lists on every map it keeps; type
			// is empty or starts with a blank, as in add_library(core STATIC.
			String name = target.get("target").get(0);
			out.append('\n').append(target.get("kind").get(0)).append('(').append(name).append(target.get("type").get(0));
			target.getOrDefault("source", List.of()).forEach(s -> out.append("\n    ").append(quote(s)));
			out.append("\n)\n");
			for (String[] command : CMAKE_COMMANDS) {
				List<String> values = target.getOrDefault(command[0], List.of());
				if (!values.isEmpty()) {
					out.append(command[1]).append('(').append(name).append(" PRIVATE");
					// Only use values pass through cmakeName, so a linked name is rewritten the
					// same way as the target name it refers to.
					values.forEach(v -> out.append(' ').append(quote(command[0].equals("use") ? cmakeName(v) : v)));
					out.append(")\n");
				}
			}
		}
		// Any existing CMakeLists.txt is overwritten; the refresh lets the workspace see the file,
		// and its CoreException is rethrown as IOException to fit the throws clause.
		Files.writeString(cmakeProject.getLocation().toFile().toPath().resolve("CMakeLists.txt"), out, StandardCharsets.UTF_8);
		try {
			cmakeProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (CoreException e) {
			throw new IOException("Could not refresh project " + cmakeProject.getName(), e);
		}
		monitor.worked(1);
	}

	/** Adds the targets of dir/wscript; prefix is dir relative to the project root. */
	private void readWscript(Path root, String prefix, List<Map<String, List<String>>> targets)
			throws IOException, CMakeConverterException {
		Path wscript = root.resolve(prefix).resolve("wscript");
		if (!Files.isRegularFile(wscript)) {
			throw new CMakeConverterException("No wscript found in " + wscript.getParent());
		}
		// Drops # comments that start a line or follow whitespace and contain no quote character,
		// e.g. x = 1  # note keeps x = 1 and its blanks; a # whose line still has a quote after it
		// stays.
		String script = Files.readString(wscript, StandardCharsets.UTF_8).replaceAll("(?m)(^|\\s)#[^'\"\\n]*$", "$1");
		Matcher call = TARGET_CALL.matcher(script);
		while (call.find()) {
			Map<String, List<String>> target = new LinkedHashMap<>();
			// call.end() - 1 is the opening parenthesis, so args runs up to its partner, or to the
			// end of the script if none is found.
			String args = script.substring(call.end(), closing(script, call.end() - 1));
			Matcher keyword = KEYWORD.matcher(args);
			int from = 0;
			// Each search resumes where the previous value ended, so keywords nested in a value,
			// like excl= inside ant_glob, are not taken as target keywords; a repeated keyword
			// replaces the earlier one.
			while (keyword.find(from)) {
				int end = valueEnd(args, keyword.end());
				target.put(keyword.group(1), values(root, prefix, args.substring(keyword.end(), end), keyword.group(1).equals("source")));
				from = end;
			}
			// Calls with neither an explicit kind nor a program/stlib/shlib feature, e.g.
			// bld(rule=...), get a null kind and are skipped.
			String kind = call.group(1) != null ? call.group(1) : kindOf(target.getOrDefault("features", List.of()));
			List<String> name = target.containsKey("name") ? target.get("name") : target.get("target");
			if (kind == null || name == null || name.isEmpty()) {
				continue;
			}
			// Only the file name of the first entry is kept, e.g. target='bin/app' gives app; this
			// replaces the original target entry.
			target.put("target", List.of(cmakeName(new File(name.get(0)).getName())));
			target.put("kind", List.of(kind.equals("program") ? "add_executable" : "add_library"));
			target.put("type", List.of(switch (kind) { case "stlib" -> " STATIC"; case "shlib" -> " SHARED"; case "objects" -> " OBJECT"; default -> ""; }));
			// Includes are relative to this wscript's directory, so they get the prefix here;
			// sources already got it in values or glob.
			target.computeIfPresent("includes", (k, v) -> v.stream().map(i -> prefixed(prefix, i)).toList());
			targets.add(target);
		}
		// Subdirectory targets are appended after all of this file's targets, wherever the recurse
		// call appears; a listed directory without a wscript aborts the conversion.
		Matcher recurse = RECURSE.matcher(script);
		while (recurse.find()) {
			for (String dir : values(root, prefix, script.substring(recurse.end(), closing(script, recurse.end() - 1)), false)) {
				readWscript(root, prefixed(prefix, dir), targets);
			}
		}
	}

	/**
	 * The first kind that ends any feature wins, in this order, e.g. features='c cprogram' gives
	 * program; objects never comes from here.
	 */
	private static String kindOf(List<String> features) {
		for (String kind : new String[] { "program", "stlib", "shlib" }) {
			if (features.stream().anyMatch(f -> f.endsWith(kind))) {
				return kind;
			}
		}
		return null;
	}

	/** The strings of a value (split at blanks); ant_glob patterns are expanded to the files they match. */
	private static List<String> values(Path root, String prefix, String value, boolean source) throws IOException {
		List<String> result = new ArrayList<>();
		// Strings are treated as patterns only when the value mentions ant_glob; excluding marks
		// the positions inside each excl= argument, so strings starting there feed the excluded
		// list.
		boolean glob = value.contains("ant_glob");
		Matcher excl = Pattern.compile("\\bexcl\\s*=\\s*").matcher(value);
		boolean[] excluding = new boolean[value.length()];
		while (glob && excl.find()) {
			Arrays.fill(excluding, excl.end(), valueEnd(value, excl.end()), true);
		}
		List<String> excluded = new ArrayList<>();
		Matcher string = STRING.matcher(value);
		while (string.find()) {
			// One string may hold several blank-separated items, e.g. 'a.c b.c' yields two, while
			// a blank string yields none.
			for (String item : (string.group(1) != null ? string.group(1) : string.group(2)).trim().split("\\s+")) {
				if (item.isEmpty()) {
					continue;
				}
				if (glob) {
					(excluding[string.start()] ? excluded : result).addAll(glob(root, prefix, item));
				} else {
					result.add(source ? prefixed(prefix, item) : item);
				}
			}
		}
		result.removeAll(excluded);
		return result;
	}

	private static List<String> glob(Path root, String prefix, String pattern) throws IOException {
		Path dir = root.resolve(prefix);
		PathMatcher deep = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
		PathMatcher flat = FileSystems.getDefault().getPathMatcher("glob:" + pattern.replace("**/", ""));
		try (Stream<Path> files = Files.walk(dir)) {
			// Matching uses paths relative to dir; results get the prefix and / separators and are
			// sorted, so their order does not depend on the walk.
			return files.filter(Files::isRegularFile).map(dir::relativize)
					.filter(p -> deep.matches(p) || flat.matches(p))
					.map(p -> prefixed(prefix, p.toString().replace(File.separatorChar, '/'))).sorted().toList();
		}
	}

	private static String prefixed(String prefix, String path) {
		// Absolute paths and paths from the root wscript stay unchanged; otherwise prefixed("src",
		// "main.c") is src/main.c.
		return prefix.isEmpty() || path.startsWith("/") ? path : prefix + "/" + path;
	}

	/** Index of the bracket closing the one at open, skipping strings. */
	private static int closing(String text, int open) {
		// Parentheses and brackets share one depth counter, starting at open; a quote jumps to its
		// partner. Unbalanced text or an unterminated string returns text.length(). Example:
		// closing("f(a, [b])", 1) is 8.
		int depth = 0;
		for (int i = open; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'' || c == '"') {
				i = text.indexOf(c, i + 1);
				if (i < 0) {
					break;
				}
			} else if (c == '(' || c == '[') {
				depth++;
			} else if ((c == ')' || c == ']') && --depth == 0) {
				return i;
			}
		}
		return text.length();
	}

	/** End of a keyword value: the next comma, or the bracket closing the call, outside brackets and strings. */
	private static int valueEnd(String text, int from) {
		for (int i = from; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(' || c == '[' || c == '\'' || c == '"') {
				// Nested brackets and strings are skipped whole; Math.max keeps i at an
				// unterminated quote, since indexOf's -1 would restart the scan at 0.
				i = c == '(' || c == '[' ? closing(text, i) : Math.max(text.indexOf(c, i + 1), i);
			} else if (c == ',' || c == ')' || c == ']') {
				return i;
			}
		}
		return text.length();
	}

	private static String cmakeName(String name) {
		// Characters other than letters, digits, _ . + and - become _, e.g. a project named my app
		// gives my_app.
		return name.replaceAll("[^A-Za-z0-9_.+-]", "_");
	}

	private static String quote(String value) {
		// Values without blanks, ;, quotes, parentheses, #, $ or backslashes are written bare;
		// others are double-quoted with backslashes and quotes escaped, and an empty value becomes
		// "".
		return value.matches("[^\\s;\"()#$\\\\]+") ? value : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
