package com.zalsania.netx.cdt.templates;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the project templates plug-in; its bundle holds the templates/ folder the project
 * generators read.
 */
public class TemplatesPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.zalsania.netx.cdt.templates";

	private static TemplatesPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after super.start and cleared before super.stop, so getDefault is null outside a
		// completed start.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static TemplatesPlugin getDefault() {
		return plugin;
	}
}
