package com.zalsania.netx.cdt.tools;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import com.zalsania.netx.cdt.tools.install.IToolsInstallationManager;
import com.zalsania.netx.cdt.tools.install.ToolsInstallationManager;

/**
 * The activator class controls the plug-in life cycle.
 */
public class NetXToolsPlugin extends AbstractUIPlugin implements INetXTools {
	// The plug-in ID
	public static final String PLUGIN_ID = "com.zalsania.netx.cdt.tools";

	// The shared instance
	private static NetXToolsPlugin plugin;

	/**
	 * Created in start(), in an order that the tools manager depends on.
	 */
	private NetXToolsConfig config;
	private NetXToolsManager toolsManager;
	private IToolsInstallationManager installationManager;

	/**
	 * The constructor
	 */
	public NetXToolsPlugin() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Must be set before the manager is constructed, because the manager reaches the config
		// through getDefault().
		plugin = this;

		// Config before manager: the manager constructor reads it through getConfig().
		config = new NetXToolsConfig();
		toolsManager = new NetXToolsManager();
		installationManager = new ToolsInstallationManager(toolsManager);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// After stop, getDefault() returns null, so callers should not use it once the plugin has
		// stopped.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static NetXToolsPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the {@link NetXToolsConfig} instance, which holds the bundled tool
	 * versions.
	 * 
	 * @return The {@link NetXToolsConfig} instance.
	 */
	public NetXToolsConfig getConfig() {
		return this.config;
	}

	/**
	 * Returns the {@link NetXToolsManager} instance.
	 * 
	 * @return The {@link NetXToolsManager} instance.
	 */
	@Override
	public NetXToolsManager getToolsManager() {
		return this.toolsManager;
	}

	/**
	 * Returns the manager that tells whether the tools the debugger starts are installed.
	 */
	public IToolsInstallationManager getInstallationManager() {
		return this.installationManager;
	}
}
