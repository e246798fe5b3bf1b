/*
 * Reads the launch attributes written by the debug UI's tabs into one DebugSettings, with nested
 * OpenOCD and J-Link settings. Every key has a fallback, so a missing attribute gets a default
 * instead of an error. Keys come from two prefixes: this plugin's own and CDT's GDB JTAG
 * namespace. isTabConfiguration tells these configurations apart from others before load is
 * called. load reads every key regardless, and it needs the OpenOCD and J-Link plugins' default
 * instances to be started.
 */
package com.zalsania.netx.cdt.debug.core.settings;

import com.zalsania.netx.cdt.debug.core.jtagdevice.JLinkDebugDevice;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.JLinkDebuggerSettings;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.OpenOcdDebuggerSettings;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetConnection;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetSpeedSetting;
import com.zalsania.netx.tools.openocd.OpenOcdPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The debug settings of a launch configured by the debug UI's OpenOCD and J-Link tabs, which keep
 * them as launch attributes (com.zalsania.netx.cdt.debug.core.*) instead of target preferences.
 */
public final class LaunchDebugSettings {

	/**
	 * Marker attribute: isTabConfiguration checks only that it is present, not its value.
	 */
	public static final String ATTR_START_GDB_SERVER = "com.zalsania.netx.cdt.debug.core.startGdbServer";
	public static final String ATTR_ENABLE_LIVE_EXPRESSIONS = "com.zalsania.netx.cdt.debug.core.enableLiveExpressions";

	/**
	 * Prefix of this plugin's own attribute keys.
	 */
	private static final String P = "com.zalsania.netx.cdt.debug.core.";
	/**
	 * Prefix of keys in CDT's GDB JTAG attribute namespace, which the tabs also write.
	 */
	private static final String JTAG = "org.eclipse.cdt.debug.gdbjtag.core.";

	private LaunchDebugSettings() {
	}

	/** True for a configuration written by the debug UI's tabs. */
	public static boolean isTabConfiguration(ILaunchConfiguration config) throws CoreException {
		// hasAttribute is used, so a stored false still marks a tab configuration.
		return config.hasAttribute(ATTR_START_GDB_SERVER);
	}

	public static DebugSettings load(ILaunchConfiguration config) throws CoreException {
		DebugSettings settings = new DebugSettings();
		// The server is started unless the tab stored false.
		settings.setStartGdbServer(config.getAttribute(ATTR_START_GDB_SERVER, true));
		// The J-Link tab stores its device class, the OpenOCD tab the netX device class.
		boolean jlink = JLinkDebugDevice.class.getName().equals(config.getAttribute(JTAG + "jtagDeviceId", "")); //$NON-NLS-1$ //$NON-NLS-2$
		// Any other device id, including none stored, selects OpenOCD.
		settings.setGdbBackend(jlink ? DebugSettings.GdbBackend.JLink : DebugSettings.GdbBackend.OpenOCD);
		// valueOf throws IllegalArgumentException for a name outside Mode, e.g. STEP, and that
		// fails the whole load; TabLaunchConfigurationTest relies on this.
		settings.setMode(DebugSettings.Mode.valueOf(config.getAttribute(P + "mode", DebugSettings.Mode.RUN.name()))); //$NON-NLS-1$
		settings.setEnableLiveExpressions(config.getAttribute(ATTR_ENABLE_LIVE_EXPRESSIONS, false));
		settings.setRemoteTargetAddress(config.getAttribute(JTAG + "ipAddress", "localhost")); //$NON-NLS-1$ //$NON-NLS-2$
		// Port 3333 when none is stored.
		settings.setRemoteTargetPort(config.getAttribute(JTAG + "portNumber", 3333)); //$NON-NLS-1$
		settings.setLoadImage(config.getAttribute(JTAG + "loadImage", true)); //$NON-NLS-1$
		// Setting the vector table offset is on by default, at the symbol &__Vectors.
		settings.setVectorTableOffsetAtEnable(config.getAttribute(P + "setVectorTableOffsetAt", true)); //$NON-NLS-1$
		settings.setVectorTableOffsetAtSymbol(config.getAttribute(P + "vectorTableOffsetAt", "&__Vectors")); //$NON-NLS-1$ //$NON-NLS-2$
		// Stopping at a symbol is off by default, with main as the symbol.
		settings.setBreakpointAtEnable(config.getAttribute(JTAG + "setStopAt", false)); //$NON-NLS-1$
		settings.setBreakpointAtSymbol(config.getAttribute(JTAG + "stopAt", "main")); //$NON-NLS-1$ //$NON-NLS-2$
		// The enable flag uses this plugin's prefix, while the commands themselves live under the
		// JTAG prefix.
		settings.setRunCommandsEnable(config.getAttribute(P + "setRunCommandEnable", false)); //$NON-NLS-1$
		settings.setRunCommands(config.getAttribute(JTAG + "runCommands", "")); //$NON-NLS-1$ //$NON-NLS-2$
		settings.setResumeEnable(config.getAttribute(JTAG + "setResume", true)); //$NON-NLS-1$

		OpenOcdDebuggerSettings openOcd = new OpenOcdDebuggerSettings();
		// Dereferenced without a null check, so the OpenOCD plugin must be started before load
		// runs.
		OpenOcdPlugin ocd = OpenOcdPlugin.getDefault();
		// A null name is passed when no board is stored; the plugin resolves the stored name into
		// a board object.
		openOcd.setTargetBoard(ocd.getTargetBoard(config.getAttribute(P + "openOcdSetting.targetBoard", (String) null))); //$NON-NLS-1$
		openOcd.setDebugAdapter(ocd.getDebugAdapter(config.getAttribute(P + "openOcdSetting.debugAdapter", (String) null))); //$NON-NLS-1$
		// JTAG speed 1000 when none is stored.
		openOcd.setJtagSpeed(config.getAttribute(P + "openOcdSetting.jtagSpeed", 1000)); //$NON-NLS-1$
		openOcd.setConfigScript(config.getAttribute(P + "openOcdSetting.configScript", "")); //$NON-NLS-1$ //$NON-NLS-2$
		openOcd.setUsbLocation(config.getAttribute(P + "openOcdSetting.deviceUsbPath", "")); //$NON-NLS-1$ //$NON-NLS-2$
		settings.setOpenOcdSettings(openOcd);

		JLinkDebuggerSettings jlinkSettings = new JLinkDebuggerSettings();
		// Common prefix of every J-Link key below.
		String s = P + "jlinkSetting."; //$NON-NLS-1$
		jlinkSettings.setTargetDevice(JLinkPlugin.getDefault().getDevice(config.getAttribute(s + "targetDevice", (String) null))); //$NON-NLS-1$
		// The interface is parsed by fromString from its display name, while connection and speed
		// setting use valueOf on constant names, matching how LaunchConfigurationConstants stores
		// each of them.
		jlinkSettings.setTargetInterface(JLinkTargetInterface.fromString(config.getAttribute(s + "targetInterface", "JTAG"))); //$NON-NLS-1$ //$NON-NLS-2$
		jlinkSettings.setTargetConnection(JLinkTargetConnection.valueOf(config.getAttribute(s + "targetConnection", JLinkTargetConnection.USB_AUTO.name()))); //$NON-NLS-1$
		jlinkSettings.setTargetConnectionUsbSn(config.getAttribute(s + "targetConnectionUsbSn", "")); //$NON-NLS-1$ //$NON-NLS-2$
		jlinkSettings.setTargetConnectionTcpIp(config.getAttribute(s + "targetConnectionTcpIp", "")); //$NON-NLS-1$ //$NON-NLS-2$
		jlinkSettings.setTargetSpeedSetting(JLinkTargetSpeedSetting.valueOf(config.getAttribute(s + "targetSpeedSetting", JLinkTargetSpeedSetting.AUTO_SELECTION.name()))); //$NON-NLS-1$
		// 4000 when none is stored.
		jlinkSettings.setTargetSpeed(config.getAttribute(s + "targetSpeed", 4000)); //$NON-NLS-1$
		jlinkSettings.setEnableFlashBreakpoints(config.getAttribute(s + "enableFlashBreakpoints", true)); //$NON-NLS-1$
		jlinkSettings.setScriptFile(config.getAttribute(s + "scriptFile", "")); //$NON-NLS-1$ //$NON-NLS-2$
		settings.setJlinkSettings(jlinkSettings);
		return settings;
	}
}
