/*
 * Passes the tools manager's tag tool home directory to the tag list tooling, looking it up again
 * on each call.
 */
package com.zalsania.netx.cdt.tools.providers;

import com.zalsania.netx.cdt.tools.NetXToolsManager;
import com.zalsania.netx.cdt.tools.NetXToolsPlugin;
import com.zalsania.netx.tools.taglist.ITagToolProvider;

import java.io.File;

public class TagToolProvider implements ITagToolProvider {

	private final NetXToolsManager netXToolsManager;

	public TagToolProvider() {
		this.netXToolsManager = NetXToolsPlugin.getDefault().getToolsManager();
	}

	@Override
	public File getTagToolHomeDir() {
		return netXToolsManager.getTagToolHomeDir();
	}
}
