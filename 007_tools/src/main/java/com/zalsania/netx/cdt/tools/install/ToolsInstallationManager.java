/*
 * Builds an unmodifiable map of two tools, OpenOCD and the flasher command line, from the tools
 * manager's executables once at construction. Later changes to those locations are not seen.
 * getTool looks a tool up by id and returns null for any other id.
 */
package com.zalsania.netx.cdt.tools.install;

import java.util.Map;

import com.zalsania.netx.cdt.tools.INetXTools;
import com.zalsania.netx.cdt.tools.INetXToolsManager;

/**
 * The installation manager over the tools manager's locations.
 */
public class ToolsInstallationManager implements IToolsInstallationManager {

	private final Map<String, InstallableTool> tools;

	public ToolsInstallationManager(INetXToolsManager toolsManager) {
		// Map.of throws IllegalArgumentException on duplicate keys, so the two id constants must
		// differ.
		tools = Map.of(INetXTools.OPEN_OCD, new InstallableTool(INetXTools.OPEN_OCD, toolsManager.getOpenOCD()),
				INetXTools.FLASHER_CLI, new InstallableTool(INetXTools.FLASHER_CLI, toolsManager.getFlasher()));
	}

	@Override
	public InstallableTool getTool(String id) {
		// A Map.of map throws NullPointerException for a null id instead of returning null.
		return tools.get(id);
	}
}
