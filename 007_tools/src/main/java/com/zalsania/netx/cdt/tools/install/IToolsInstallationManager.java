package com.zalsania.netx.cdt.tools.install;

/**
 * Gives the tools of the BuildTools folder that the debugger checks before it starts them.
 */
public interface IToolsInstallationManager {

	/**
	 * Returns the tool with the given id ("openocd", "flasher-cli"), or null for another id.
	 */
	InstallableTool getTool(String id);
}
