/*
 * Gives the flasher tooling its home directory, taken from the shared tools manager, and its
 * version, taken from the plugin config's "flasher-cli" entry when the provider is built.
 */
package com.zalsania.netx.cdt.tools.providers;

import com.zalsania.netx.cdt.tools.NetXToolsManager;
import com.zalsania.netx.cdt.tools.NetXToolsPlugin;
import com.zalsania.netx.tools.flasher.IFlashToolProvider;

import java.io.File;

public class FlasherProvider implements IFlashToolProvider {
	
	private final NetXToolsManager netXToolsManager;
	private final String flasherVersion;

	public FlasherProvider() {
		String versions[] = NetXToolsPlugin.getDefault().getConfig().getVersions("flasher-cli");
		// Only the first listed version is kept; an empty array makes this constructor throw.
		this.flasherVersion = versions[0];
		this.netXToolsManager = NetXToolsPlugin.getDefault().getToolsManager();
	}

	@Override
	public File getFlasherHomeDir() {
		return netXToolsManager.getFlasherRootDir();
	}

	@Override
	public String getVersion() {
		return flasherVersion;
	}

}
