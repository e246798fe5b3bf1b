package com.zalsania.netx.cdt.shared.preference.util;

import org.eclipse.core.runtime.Platform;

/**
 * Operating system checks based on the running platform.
 */
public class EclipseUtils {

	private EclipseUtils() {
		// disable ctor
	}

	public static boolean isWindows() {
		// Platform reports "win32" for every Windows, 64-bit included.
		return Platform.OS_WIN32.equals(Platform.getOS());
	}

	public static boolean isLinux() {
		return Platform.OS_LINUX.equals(Platform.getOS());
	}
}
