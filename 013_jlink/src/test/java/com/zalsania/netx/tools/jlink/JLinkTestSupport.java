package com.zalsania.netx.tools.jlink;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts JLinkPlugin as the IDE does, outside OSGi: an extension registry holds the bundle's
 * plugin.xml and a provider contribution that points at the stand-in config dir (buildtools.home),
 * as 007's JLinkProvider does.
 */
public final class JLinkTestSupport {

	public static final File BUILDTOOLS = new File(System.getProperty("buildtools.home"));

	private static JLinkPlugin plugin;

	public static class StubProvider implements IJLinkProvider {
		@Override
		public File getConfigDir() {
			return new File(BUILDTOOLS, "JLink");
		}
	}

	private JLinkTestSupport() {
	}

	public static synchronized JLinkPlugin plugin() throws Exception {
		if (plugin == null) {
			Object token = new Object();
			IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
			String tests = "<plugin><extension point=\"" + JLinkPlugin.PLUGIN_ID + ".JLinkProviders\"><pathProvider id=\"stubs\" class=\""
					+ StubProvider.class.getName() + "\"/></extension></plugin>";
			contribute(registry, token, JLinkPlugin.PLUGIN_ID, Files.newInputStream(Path.of("plugin.xml")));
			contribute(registry, token, "tests", new ByteArrayInputStream(tests.getBytes(StandardCharsets.UTF_8)));
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
			// preferences need the OSGi preference service, so an in-memory store stands for it
			PreferenceStore preferences = new PreferenceStore();
			plugin = new JLinkPlugin() {
				@Override
				public IPreferenceStore getPreferenceStore() {
					return preferences;
				}
			};
			plugin.start(context(JLinkPlugin.PLUGIN_ID));
		}
		return plugin;
	}
	private static void contribute(IExtensionRegistry registry, Object token, String name, InputStream xml) {
		registry.addContribution(xml, ContributorFactorySimple.createContributor(name), false, name, null, token);
	}

	private static BundleContext context(String symbolicName) {
		Bundle bundle = proxy(Bundle.class, symbolicName);
		return proxy(BundleContext.class, bundle);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Object answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			Class<?> result = method.getReturnType();
			if (result.isInstance(answer)) {
				return answer;
			}
			return result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
		});
	}
}
