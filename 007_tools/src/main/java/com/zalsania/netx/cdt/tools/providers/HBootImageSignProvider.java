/*
 * Passes the tools manager's HBoot image sign directory to the HBoot signing tooling, looking it
 * up each time it is asked.
 */
package com.zalsania.netx.cdt.tools.providers;

import com.zalsania.netx.cdt.tools.NetXToolsManager;
import com.zalsania.netx.cdt.tools.NetXToolsPlugin;
import com.zalsania.netx.tools.hboot.IHBootImageSignProvider;

import java.io.File;

public class HBootImageSignProvider implements IHBootImageSignProvider {
	
	private final NetXToolsManager netXToolsManager;
	
	public HBootImageSignProvider() {
		this.netXToolsManager = NetXToolsPlugin.getDefault().getToolsManager();
	}

	@Override
	public File getToolDir() {
		return netXToolsManager.getHBootImageSignDir();
	}
}
