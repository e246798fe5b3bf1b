package com.zalsania.netx.tools.flasher;

import com.zalsania.netx.cdt.shared.PluginTestSupport;
import com.zalsania.netx.tools.jlink.IJLinkProvider;
import com.zalsania.netx.tools.jlink.JLinkPlugin;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Starts FlashPlugin (and the JLinkPlugin it uses) as the IDE does, outside OSGi, with provider
 * contributions pointing at the stand-in tools (buildtools.home), as 007's providers do. Bundle
 * files are read from the part folder; the flasher gets no console view.
 */
public final class FlasherTestSupport {

	/**
	 * If the buildtools.home property is unset, new File(null) throws during class initialisation,
	 * and every test that touches this class fails.
	 */
	public static final File BUILDTOOLS = new File(System.getProperty("buildtools.home"));
	/**
	 * NETX_DEVICE_DIR must be set in the environment for the same reason; an unset variable fails
	 * class initialisation.
	 */
	public static final File DEVICE = new File(System.getenv("NETX_DEVICE_DIR"));

	private static FlashPlugin plugin;

	/**
	 * One class implements both provider interfaces, so a single contribution serves both the
	 * flash tool and the JLink extension points.
	 */
	public static class StubProvider implements IFlashToolProvider, IJLinkProvider {
		@Override
		public File getFlasherHomeDir() {
			return new File(BUILDTOOLS, "flasher/2.0.3");
		}

		@Override
		public String getVersion() {
			// Keep this in step with the version folder in getFlasherHomeDir.
			return "2.0.3";
		}

		@Override
		public File getConfigDir() {
			return new File(BUILDTOOLS, "JLink");
		}
	}

	private FlasherTestSupport() {
	}

	/**
	 * Started at most once per JVM; every test class shares this plugin and its preference stores.
	 */
	public static synchronized FlashPlugin plugin() throws Exception {
		if (plugin == null) {
			// Paths resolve against the working directory, so tests must run from the 010_flasher
			// folder.
			PluginTestSupport.contribute(JLinkPlugin.PLUGIN_ID, Path.of("../013_jlink/plugin.xml"));
			PluginTestSupport.contribute(FlashPlugin.PLUGIN_ID, Path.of("plugin.xml"));
			PluginTestSupport.contributeProvider(StubProvider.class, FlashPlugin.PLUGIN_ID + ".FlashToolProviders",
					JLinkPlugin.PLUGIN_ID + ".JLinkProviders");
			PreferenceStore jlinkPreferences = new PreferenceStore();
			jlinkPreferences.setValue(JLinkPlugin.PREF_KEY_JLINK_LOCATION, new File(BUILDTOOLS, "JLinkTools").getAbsolutePath());
			// JLinkPlugin is started before FlashPlugin because the flasher uses it.
			new JLinkPlugin() {
				@Override
				public IPreferenceStore getPreferenceStore() {
					return jlinkPreferences;
				}
			}.start(PluginTestSupport.context(JLinkPlugin.PLUGIN_ID));

			PreferenceStore preferences = new PreferenceStore();
			plugin = new FlashPlugin() {
				@Override
				public IPreferenceStore getPreferenceStore() {
					return preferences;
				}

				@Override
				public File getFile(String relativePath) {
					// "/flasher.xml" maps to the source resource; any other path gets "."
					// prefixed, so "/plugin.xml" becomes "./plugin.xml".
					return new File(relativePath.equals("/flasher.xml") ? "src/main/resources/flasher.xml" : "." + relativePath);
				}

				@Override
				public IFlasher newFlasher() {
					// Builds the flasher directly, without the IDE console.
					return new Flasher(getFlasherHomeDir(), getFile("/flasher.xml"));
				}
			};
			try {
				plugin.start(PluginTestSupport.context(FlashPlugin.PLUGIN_ID));
			} catch (IllegalStateException e) {
				// the last start step, tracking the workspace's WFP markers, needs a running workspace
			}
		}
		return plugin;
	}
}
