/*
 * Base for toolchains, holding an id, a root directory and a version. When no version is passed
 * in, it runs a tool from the root and reads the version from its output. Subclasses give the tool
 * paths and the detection command. Equality and hashing use the concrete class, the root directory
 * and the version.
 */
package com.zalsania.netx.cdt.tools.toolchains;

import com.zalsania.netx.cdt.shared.exec.ProcessRunner;
import com.zalsania.netx.cdt.tools.IToolchain;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class Toolchain implements IToolchain {
	
	protected final String id;
	protected final File rootDir;
	protected final String version;

	protected Toolchain(final String id, final File rootDir) {
		this(id, rootDir, null);
	}

	protected Toolchain(final String id, final File rootDir, final String version) {
		this.id = id;
		this.rootDir = rootDir;
		// detectVersion is called from inside the constructor, before any subclass field is set.
		// It is safe only because rootDir is assigned on the line above, and subclass overrides
		// read nothing else.
		this.version = version != null ? version : detectVersion();
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public File getRootDir() {
		return rootDir;
	}

	@Override
	public String getVersion() {
		return version;
	}
	
	protected abstract String detectVersion();
	
	/**
	 * "x.x.x" stands for unknown. It is returned when rootDir is not a directory, when the output
	 * trimmed to nothing, or when running the tool throws IOException.
	 */
	protected String detectVersion(final File tool, final String versionArg) {
		if (!rootDir.isDirectory()) {
			return "x.x.x";
		}
		
		try {
			String version = new ProcessRunner(tool, new String[]{versionArg}).run().getOutput().trim();
			return !version.isEmpty() ? version : "x.x.x";
		} catch (IOException e) {
			return "x.x.x";
		}
	}

	@Override
	public String toString() {
		return String.format("%s v%s (%s)", id, version, rootDir);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Comparing the concrete classes means toolchains of different subclasses are never equal,
		// even if rootDir and version match. The id is not compared.
		if (!obj.getClass().equals(getClass())) {
			return false;
		}

		Toolchain other = (Toolchain) obj;
		return new EqualsBuilder().append(rootDir, other.rootDir).append(version, other.version).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(rootDir).append(version).toHashCode();
	}
}
