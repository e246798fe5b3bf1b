/*
 * Points the HBoot tooling at two compiler directories, for the communication and application
 * sides, which are fixed subfolder names under the tools manager's HBoot compiler directory.
 */
package com.zalsania.netx.cdt.tools.providers;

import com.zalsania.netx.cdt.tools.NetXToolsManager;
import com.zalsania.netx.cdt.tools.NetXToolsPlugin;
import com.zalsania.netx.tools.hboot.IHBootCompilerProvider;

import java.io.File;

public class HBootCompilerProvider implements IHBootCompilerProvider {
	
	private final NetXToolsManager netXToolsManager;

	public HBootCompilerProvider() {
		this.netXToolsManager = NetXToolsPlugin.getDefault().getToolsManager();
	}

	@Override
	public File getHBootCommunicationCompilerDir() {
		// The result is a path only; nothing checks that the folder exists.
		return new File(netXToolsManager.getHBootCompilerDir(), "hboot_image_compiler_com");
	}
	
	@Override
	public File getHBootApplicationCompilerDir() {
		return new File(netXToolsManager.getHBootCompilerDir(), "hboot_image_compiler_app");
	}
}
