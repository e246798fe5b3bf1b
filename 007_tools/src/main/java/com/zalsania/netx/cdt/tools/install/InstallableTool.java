package com.zalsania.netx.cdt.tools.install;

import java.io.File;

/**
 * A tool of the BuildTools folder; it is installed when its executable is there.
 */
public class InstallableTool {

	private final String id;
	private final File executable;

	public InstallableTool(String id, File executable) {
		this.id = id;
		this.executable = executable;
	}

	/**
	 * Only a regular file counts; a missing path or a directory with that name reads as not
	 * installed.
	 */
	public boolean isInstalled() {
		return executable.isFile();
	}

	@Override
	public String toString() {
		return id + " (" + executable + ")";
	}
}
