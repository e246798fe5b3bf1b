package com.zalsania.netx.tools.openocd;

import java.io.File;

/**
 * OpenOCD provider interface, contributed to the extension point
 * com.zalsania.netx.tools.openocd.OpenOcdProviders.
 */
public interface IOpenOcdProvider {

	/**
	 * Returns the OpenOCD executable.
	 */
	public File getOpenOcdExe();

	/**
	 * Returns the configuration directory (interface/, board/ and the scripts folder).
	 */
	public File getConfigDir();

	/**
	 * Returns the scripts directory.
	 */
	public File getScriptsDir();

	public boolean isInstalled();

	public void install();
}
