/*
 * Bundle activator that holds the running instance in a static field from start until stop, so
 * getDefault returns null before start and after stop.
 */
package com.zalsania.netx.cdt.waf4eclipse;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/** Activator of the WAF projects plug-in. */
public class WafPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.zalsania.netx.cdt.waf4eclipse";

	private static WafPlugin plugin;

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

	public static WafPlugin getDefault() {
		return plugin;
	}
}
