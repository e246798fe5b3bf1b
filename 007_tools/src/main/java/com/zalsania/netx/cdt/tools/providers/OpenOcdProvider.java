/*
 * Passes the OpenOCD executable, its config directory and a scripts directory from the shared
 * tools manager to the OpenOCD tooling.
 */
package com.zalsania.netx.cdt.tools.providers;

import com.zalsania.netx.cdt.tools.NetXToolsManager;
import com.zalsania.netx.cdt.tools.NetXToolsPlugin;
import com.zalsania.netx.tools.openocd.IOpenOcdProvider;

import java.io.File;

public class OpenOcdProvider implements IOpenOcdProvider {

	private NetXToolsManager netXToolsManager;

	public OpenOcdProvider() {
		this.netXToolsManager = NetXToolsPlugin.getDefault().getToolsManager();
	}

	@Override
	public File getOpenOcdExe() {
		return netXToolsManager.getOpenOCD();
	}

	@Override
	public File getConfigDir() {
		return netXToolsManager.getOpenOCDConfigDir();
	}

	@Override
	public File getScriptsDir() {
		// Derived from the config directory rather than read from the manager, so it moves
		// whenever the config directory moves.
		return new File(netXToolsManager.getOpenOCDConfigDir(), "scripts");
	}

	@Override
	public boolean isInstalled() {
		// Reports true in every case; no check is made on disk.
		return true;
	}

	@Override
	public void install() {
		throw new UnsupportedOperationException("Not Implemented");
	}
}
