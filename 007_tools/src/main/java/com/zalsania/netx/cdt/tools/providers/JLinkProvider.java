/*
 * Passes the tools manager's J-Link config directory to the J-Link tooling, looking it up again on
 * each call.
 */
package com.zalsania.netx.cdt.tools.providers;

import com.zalsania.netx.cdt.tools.NetXToolsManager;
import com.zalsania.netx.cdt.tools.NetXToolsPlugin;
import com.zalsania.netx.tools.jlink.IJLinkProvider;

import java.io.File;

public class JLinkProvider implements IJLinkProvider {

	private final NetXToolsManager netXToolsManager;

	public JLinkProvider() {
		this.netXToolsManager = NetXToolsPlugin.getDefault().getToolsManager();
	}

	@Override
	public File getConfigDir() {
		return netXToolsManager.getJLinkConfigDir();
	}
}
