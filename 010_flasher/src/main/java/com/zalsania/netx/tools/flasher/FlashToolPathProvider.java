/*
 * Flash tool provider built from a configured directory string: the home directory is that string
 * with variables resolved, and the version is its last path segment.
 */
package com.zalsania.netx.tools.flasher;

import com.zalsania.netx.cdt.shared.variables.Variables;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public class FlashToolPathProvider implements IFlashToolProvider {

	private final String toolDir;

	public FlashToolPathProvider(String dir) {
		this.toolDir = dir;
	}
	@Override
	public File getFlasherHomeDir() {
		try {
			// A CoreException from variable resolution is rethrown unchecked, so callers see a
			// RuntimeException.
			return new File(Variables.resolve(toolDir));
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getVersion() {
		// The version uses the unresolved string, e.g. "tools/flasher" gives "flasher".
		return new Path(toolDir).lastSegment();
	}
	
}
