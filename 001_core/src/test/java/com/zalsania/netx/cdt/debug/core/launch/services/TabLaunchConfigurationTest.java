/*
 * Runs the launch delegate's pre-launch check on configurations backed by plain maps, then checks
 * which GDB server attributes it writes, removes or leaves alone. startPlugins is shared with
 * other test classes, and each plugin starts only once per JVM, with providers contributed from
 * the sibling plugin.xml files. launch copies the input into a mutable map, so the immutable
 * Map.of inputs are never written and the returned map shows the check's changes.
 */
package com.zalsania.netx.cdt.debug.core.launch.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zalsania.netx.cdt.debug.core.jtagdevice.JLinkDebugDevice;
import com.zalsania.netx.cdt.debug.core.jtagdevice.NetXDebugDevice;
import com.zalsania.netx.cdt.shared.PluginTestSupport;
import com.zalsania.netx.tools.jlink.IJLinkProvider;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.openocd.StandInOpenOcdProvider;
import com.zalsania.netx.tools.openocd.OpenOcdPlugin;

/**
 * A launch configured by the debug UI's OpenOCD or J-Link tabs (the attributes those tabs write)
 * gets the GDB server they select before the launch starts.
 */
class TabLaunchConfigurationTest {

	/**
	 * Root of the build tools; the J-Link provider and the expected OpenOCD script path are
	 * derived from it.
	 */
	private static final File BUILDTOOLS = new File(System.getProperty("buildtools.home"));
	private static final String CORE = "com.zalsania.netx.cdt.debug.core.";
	private static final String JTAG = "org.eclipse.cdt.debug.gdbjtag.core.";

	/**
	 * J-Link provider whose configuration directory is the JLink folder under the build tools.
	 */
	public static class JLinkTools implements IJLinkProvider {
		@Override
		public File getConfigDir() {
			return new File(BUILDTOOLS, "JLink");
		}
	}

	@BeforeAll
	static void startPlugins() throws Exception {
		if (OpenOcdPlugin.getDefault() == null) {
			PluginTestSupport.contribute(OpenOcdPlugin.PLUGIN_ID, Path.of("../openocd/plugin.xml"));
			PluginTestSupport.contributeProvider(StandInOpenOcdProvider.class, OpenOcdPlugin.PLUGIN_ID + ".OpenOcdProviders");
			new OpenOcdPlugin().start(PluginTestSupport.context(OpenOcdPlugin.PLUGIN_ID));
		}
		if (JLinkPlugin.getDefault() == null) {
			PluginTestSupport.contribute(JLinkPlugin.PLUGIN_ID, Path.of("../013_jlink/plugin.xml"));
			PluginTestSupport.contributeProvider(JLinkTools.class, JLinkPlugin.PLUGIN_ID + ".JLinkProviders");
			// A preference store created without a file name, returned by the anonymous subclass
			// in place of the plugin's own store.
			PreferenceStore preferences = new PreferenceStore();
			new JLinkPlugin() {
				@Override
				public IPreferenceStore getPreferenceStore() {
					return preferences;
				}
			}.start(PluginTestSupport.context(JLinkPlugin.PLUGIN_ID));
		}
	}

	/** A launch configuration (and its working copy) holding the attributes in a map. */
	private static ILaunchConfigurationWorkingCopy config(Map<String, Object> attributes) {
		// Answers only the methods the launch check uses; every call reads or writes the given
		// map.
		return (ILaunchConfigurationWorkingCopy) Proxy.newProxyInstance(TabLaunchConfigurationTest.class.getClassLoader(),
				new Class<?>[] { ILaunchConfigurationWorkingCopy.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getAttribute":
						// For the two-argument getAttribute overloads, args[1] is the caller's
						// default, returned when the key is missing.
						return attributes.containsKey(args[0]) ? attributes.get(args[0]) : args[1];
					case "hasAttribute":
						return attributes.containsKey(args[0]);
					case "setAttribute":
						// A null value removes the key, so a test can check that an attribute was
						// cleared with assertNull.
						if (args[1] == null) {
							attributes.remove(args[0]);
						} else {
							attributes.put((String) args[0], args[1]);
						}
						return null;
					// Both return the same proxy, so edits made through a working copy land in the
					// same map.
					case "getWorkingCopy":
					case "doSave":
						return proxy;
					default:
						// Any other method returns null, so a proxied method with a primitive
						// return would throw NullPointerException on unboxing.
						return null;
					}
				});
	}

	private static Map<String, Object> launch(Map<String, Object> tabAttributes) throws CoreException {
		Map<String, Object> attributes = new HashMap<>(tabAttributes);
		// Debug mode with a null monitor; the check's changes to the configuration show in the
		// attributes map.
		new ZalsaniaGDBJtagDSFLaunchConfigurationDelegate().preLaunchCheck(config(attributes), "debug", null);
		return attributes;
	}

	@Test
	void openOcdTabStartsOpenOcdWithTheChosenBoardAndAdapter() throws Exception {
		Map<String, Object> attributes = launch(Map.of(CORE + "startGdbServer", true, CORE + "mode", "RUN", CORE + "validateHwcEnable", false,
				JTAG + "jtagDeviceId", NetXDebugDevice.class.getName(), CORE + "openOcdSetting.targetBoard", "nxhx90-jtag_app",
				CORE + "openOcdSetting.debugAdapter", "nxhx90_onboard", CORE + "openOcdSetting.jtagSpeed", 500));

		assertEquals("com.zalsania.netx.cdt.debug.core.GDBServerProvider", attributes.get(JTAG + "gdbServerProvider"));
		assertEquals("OpenOCD", attributes.get(CORE + "GDB_BACKEND_SERVER_TYPE"));
		// Expected order: the script directory, gdb_port 3333 (the default port), MODE from the
		// mode attribute, JTAG_SPEED from jtagSpeed 500, then the interface and board files built
		// from the chosen names.
		assertEquals(List.of("-s", new File(BUILDTOOLS, "openocd/config").getAbsolutePath(), "-c", "gdb_port 3333", "-c",
				"set MODE RUN", "-c", "set JTAG_SPEED 500", "-f", "interface/nxhx90_onboard.cfg", "-f", "board/nxhx90-jtag_app.cfg"),
				attributes.get(CORE + "OPEN_OCD_ARGS"));
	}

	@Test
	void jlinkTabStartsTheGdbServerForTheChosenDeviceAndConnection() throws Exception {
		Map<String, Object> attributes = launch(Map.of(CORE + "startGdbServer", true, CORE + "mode", "ATTACH",
				JTAG + "jtagDeviceId", JLinkDebugDevice.class.getName(), CORE + "jlinkSetting.targetDevice", "netx90_com",
				CORE + "jlinkSetting.targetConnection", "USB_SN", CORE + "jlinkSetting.targetConnectionUsbSn", "123",
				CORE + "jlinkSetting.targetSpeedSetting", "FIXED", CORE + "jlinkSetting.targetSpeed", 2000));

		assertEquals("JLink", attributes.get(CORE + "GDB_BACKEND_SERVER_TYPE"));
		// USB_SN with serial 123 becomes -select USB=123, FIXED with 2000 becomes -speed 2000, and
		// the device stored as netx90_com comes out as netX90_Com.
		assertEquals(List.of("-select", "USB=123", "-device", "netX90_Com", "-if", "JTAG", "-speed", "2000", "-port", "3333",
				"-singlerun", "-nosilent", "-nogui", "-nohalt", "-noreset", "-noir"), attributes.get(CORE + "JLINK_GDB_SERVER_ARGS"));
	}

	@Test
	void serverOffConnectsToTheGivenServerAndOtherLaunchesAreLeftAlone() throws Exception {
		// Turning the server off removes a provider stored by an earlier launch.
		Map<String, Object> attributes = launch(Map.of(CORE + "startGdbServer", false, JTAG + "gdbServerProvider", "earlier"));
		assertNull(attributes.get(JTAG + "gdbServerProvider"));

		// a launch filled by the netX launchers (no tab attributes) keeps what they set
		Map<String, Object> netx = launch(Map.of(JTAG + "gdbServerProvider", "set by the launcher"));
		assertEquals("set by the launcher", netx.get(JTAG + "gdbServerProvider"));
		assertFalse(netx.containsKey(CORE + "OPEN_OCD_ARGS"));
	}

	@Test
	void unknownModeFailsTheLaunch() {
		// STEP is not a Mode constant; the IllegalArgumentException reaches the caller of
		// preLaunchCheck.
		assertThrows(IllegalArgumentException.class, () -> launch(Map.of(CORE + "startGdbServer", true, CORE + "mode", "STEP")));
	}
}
