/*
 * Bundle activator that keeps its instance in a static field from start until stop, so getDefault
 * returns null outside that span. Each instance creates one NetXProjectManager, which
 * getProjectManager hands out.
 */
package com.zalsania.netx.cdt.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

import com.zalsania.netx.cdt.core.projects.INetXProjectManager;
import com.zalsania.netx.cdt.core.projects.NetXProjectManager;

/**
 * Bundle activator: gives access to the netX projects of the workspace.
 */
public class NetXCorePlugin extends Plugin {

	private static NetXCorePlugin plugin;

	private final INetXProjectManager projectManager = new NetXProjectManager();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static NetXCorePlugin getDefault() {
		return plugin;
	}

	public INetXProjectManager getProjectManager() {
		return projectManager;
	}
}
