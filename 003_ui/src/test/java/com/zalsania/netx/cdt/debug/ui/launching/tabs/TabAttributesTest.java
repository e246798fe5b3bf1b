/*
 * Checks that the default attributes written by the OpenOCD debugger tab and the startup tab are
 * read back by LaunchDebugSettings and GDBJtagLaunchConfig as the launch expects. The launch
 * configuration is a dynamic proxy backed by a map, so the tabs and readers run without a launch
 * manager or workspace.
 */
package com.zalsania.netx.cdt.debug.ui.launching.tabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.jupiter.api.Test;

import com.zalsania.netx.cdt.debug.core.launch.config.GDBJtagLaunchConfig;
import com.zalsania.netx.cdt.debug.core.settings.LaunchDebugSettings;

/**
 * What the debugger and startup tabs write is what the debug core reads at launch and restart.
 */
class TabAttributesTest {

	/**
	 * Filled only by setAttribute and read by getAttribute and hasAttribute, so it holds exactly
	 * what the tabs wrote.
	 */
	private final Map<String, Object> attributes = new HashMap<>();

	private final ILaunchConfigurationWorkingCopy config = (ILaunchConfigurationWorkingCopy) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { ILaunchConfigurationWorkingCopy.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "getAttribute":
					// Each getAttribute overload takes the key first and the default second, so a
					// missing key returns the caller's default.
					return attributes.getOrDefault(args[0], args[1]);
				case "hasAttribute":
					return attributes.containsKey(args[0]);
				case "setAttribute":
					attributes.put((String) args[0], args[1]);
					return null;
				default:
					return null;
				}
			});

	@Test
	void defaultsStartTheServerAndSetTheRegistersFromTheVectorTableOnRestart() throws Exception {
		StartupTab startup = new StartupTab();
		// The debugger tab is given the startup tab, and both write their defaults into the same
		// configuration.
		new OpenOCDDebuggerTab(startup).setDefaults(config);
		startup.setDefaults(config);

		assertTrue(LaunchDebugSettings.isTabConfiguration(config));
		// Each default passed here is the opposite of the expected value, so the assertion passes
		// only if the tab stored the attribute.
		assertTrue(config.getAttribute(LaunchDebugSettings.ATTR_START_GDB_SERVER, false));
		assertFalse(config.getAttribute(LaunchDebugSettings.ATTR_ENABLE_LIVE_EXPRESSIONS, true));
		// The expected init commands end each line with the platform line separator.
		String nl = System.lineSeparator();
		assertEquals("set $sp = *(int*)&__Vectors" + nl + "set $pc = *((int*)&__Vectors+1)" + nl
				+ "set {int}0xE000ED08 = &__Vectors" + nl, new GDBJtagLaunchConfig(config).getInitRegistersCommands());
	}
}
