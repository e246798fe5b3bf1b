package com.zalsania.netx.tools.jlink;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

import com.zalsania.netx.cdt.shared.PluginTestSupport;

/**
 * Starts JLinkPlugin as the IDE does, outside OSGi, with a provider contribution that points at the
 * stand-in config dir (buildtools.home), as 007's JLinkProvider does.
 */
public final class JLinkTestSupport {

	public static final File BUILDTOOLS = new File(System.getProperty("buildtools.home"));

	/**
	 * One plug-in per JVM. Preference values set by one test stay visible to later tests.
	 */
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
		// Contributions and start happen on the first call only. Contributing twice is never
		// attempted.
		if (plugin == null) {
			PluginTestSupport.contribute(JLinkPlugin.PLUGIN_ID, Path.of("plugin.xml"));
			// The provider contribution is registered before start, so it is in place when the
			// plug-in starts.
			PluginTestSupport.contributeProvider(StubProvider.class, JLinkPlugin.PLUGIN_ID + ".JLinkProviders");
			// preferences need the OSGi preference service, so an in-memory store stands for it
			PreferenceStore preferences = new PreferenceStore();
			plugin = new JLinkPlugin() {
				@Override
				public IPreferenceStore getPreferenceStore() {
					return preferences;
				}
			};
			plugin.start(PluginTestSupport.context(JLinkPlugin.PLUGIN_ID));
		}
		return plugin;
	}
}
