package com.zalsania.netx.cdt.templates;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IWorkspace;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.zalsania.netx.cdt.shared.PluginTestSupport;

/**
 * The workspace of 005's TestWorkspace with the Waf plug-in started, and TemplatesPlugin started
 * by hand on a bundle whose entries are this module's target/classes (the bundle itself needs the
 * workbench, which does not resolve here).
 */
final class TestWorkspace {

	private static IWorkspace workspace;

	private TestWorkspace() {
	}

	/**
	 * Synchronized so test classes running at once start the workspace and the plug-in only once.
	 */
	static synchronized IWorkspace get() throws Exception {
		if (workspace == null) {
			workspace = com.zalsania.netx.cdt.shared.TestWorkspace.start("com.zalsania.netx.cdt.waf4eclipse");
			Path classes = Path.of("target/classes").toAbsolutePath();
			// getEntry strips the leading slash and maps the entry onto target/classes, giving
			// null when no such file exists.
			Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
					(proxy, method, args) -> switch (method.getName()) {
					case "getSymbolicName" -> TemplatesPlugin.PLUGIN_ID;
					case "getEntry" -> Files.exists(classes.resolve(((String) args[0]).replaceFirst("^/", "")))
							? classes.resolve(((String) args[0]).replaceFirst("^/", "")).toUri().toURL() : null;
					// Identity hashCode and equals let the proxy serve as a map or set key.
					case "hashCode" -> System.identityHashCode(proxy);
					case "equals" -> proxy == args[0];
					// Primitive results need a value: a proxy handler that returns null for a
					// primitive return type throws NullPointerException.
					default -> method.getReturnType() == long.class ? 0L : method.getReturnType() == int.class ? 0
							: method.getReturnType() == boolean.class ? false : null;
					});
			new TemplatesPlugin().start(PluginTestSupport.proxy(BundleContext.class, bundle));
		}
		return workspace;
	}
}
