package com.zalsania.netx.tools.openocd;

import java.io.File;

/**
 * The OpenOCD provider 007 contributes, pointing at the stand-in OpenOCD of buildtools.home; for
 * tests that start OpenOcdPlugin outside OSGi.
 */
public class StandInOpenOcdProvider implements IOpenOcdProvider {

	/**
	 * Needs the buildtools.home property; without it the path is the relative "openocd".
	 */
	static final File OPENOCD = new File(System.getProperty("buildtools.home"), "openocd");

	@Override
	public File getOpenOcdExe() {
		return new File(OPENOCD, "0.12.0/bin/openocd");
	}

	@Override
	public File getConfigDir() {
		return new File(OPENOCD, "config");
	}

	@Override
	public File getScriptsDir() {
		return new File(getConfigDir(), "scripts");
	}

	@Override
	public boolean isInstalled() {
		// Always installed, so install has nothing to do.
		return true;
	}

	@Override
	public void install() {
	}
}
