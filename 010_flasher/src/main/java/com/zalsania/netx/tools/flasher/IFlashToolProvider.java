/*
 * Supplies a flash tool's home directory and a version string.
 */
package com.zalsania.netx.tools.flasher;

import java.io.File;

public interface IFlashToolProvider {

	public abstract File getFlasherHomeDir();

	public abstract String getVersion();

}
