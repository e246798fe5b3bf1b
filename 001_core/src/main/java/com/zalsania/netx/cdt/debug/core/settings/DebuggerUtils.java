package com.zalsania.netx.cdt.debug.core.settings;

import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.JLinkDebuggerSettings;
import com.zalsania.netx.cdt.debug.core.settings.debuggers.OpenOcdDebuggerSettings;
import com.zalsania.netx.tools.jlink.TargetChipType;

/**
 * This class is a small helper class to provide some functions to handle the {@link DebugSettings}
 */
public final class DebuggerUtils {

	/** This constructor is only to prevent the object creation */
	private DebuggerUtils(){
	}

	/**
	 * Checks if the debugger settings are configurated
	 * 
	 * @param settings
	 *            to checks for the debugger configurations
	 * 
	 * @return True if the settings are configurated, false otherwise
	 */
	public static boolean areDebuggerSettingsConfigurated(final DebugSettings settings) {
		// check only if settings if the gdb server should be started
		if(!settings.getStartGdbServer()){
			// When no GDB server is to be started, neither backend's settings are needed, so the
			// settings count as configured whatever they hold.
			return true;
		}

		// if start server is enabled but no debugger type is selected, the settings are not configurated
		if (settings.getGdbBackend() == DebugSettings.GdbBackend.OpenOCD) {

			// For OpenOCD both a target board and a debug adapter must be chosen; the JTAG speed
			// and config script are not checked.
			final OpenOcdDebuggerSettings openOcdSettings = settings.getOpenOcdSettings();
			if (openOcdSettings.getTargetBoard() != null && openOcdSettings.getDebugAdapter() != null) {
				return true;
			}
			return false;
		}

		// For J-Link both a target device and a target interface must be chosen; connection, speed
		// and script are not checked.
		if (settings.getGdbBackend() == DebugSettings.GdbBackend.JLink) {

			final JLinkDebuggerSettings jlinkSettings = settings.getJlinkSettings();
			if (jlinkSettings.getTargetDevice() != null && jlinkSettings.getTargetInterface() != null) {
				return true;
			}
			return false;
		}
		// Any other backend value is reported as not configured while the server start is enabled.
		return false;
	}

	/**
	 * Will determine if the selected target is a COM CPU, i.e. the name of the
	 * selected target board or device ends with "com"
	 * 
	 * @return true if the target is a COM CPU
	 */
	public static boolean isComCPU(final DebugSettings settings) {
		// Only the backend currently selected is inspected, so a board or device stored for the
		// other backend is ignored.
		if (settings.getGdbBackend() == null) {
			return false;
		}
		switch (settings.getGdbBackend()) {
		case OpenOCD:
			final OpenOcdDebuggerSettings openOcdSettings = settings.getOpenOcdSettings();
	        if (openOcdSettings.getTargetBoard() == null) {
	            return false;
	        }
	        // The match is case-insensitive on the suffix only, so a board id ending in "COM" or
	        // "com" both count.
	        return openOcdSettings.getTargetBoard().getId().toLowerCase().endsWith("com");
		case JLink:
			final JLinkDebuggerSettings jLinkDebuggerSettings = settings.getJlinkSettings();
	        if (jLinkDebuggerSettings.getTargetDevice() == null) {
	            return false;
	        }
	        // For J-Link the name of the device behind the target device is tested, not the target
	        // device object itself.
	        return jLinkDebuggerSettings.getTargetDevice().getDevice().toLowerCase().endsWith("com");
		}
		// Reached for any backend value other than OpenOCD and J-Link.
		return false;
	}

	/**
	 * The variant of the {@link #isComCPU} method with the target as parameter
	 * 
	 * @param target
	 * 
	 * @return boolean
	 */
	public static boolean isComCPU(final INetXTarget target) {
		// The settings are read fresh from the target's preference store on every call, so unsaved
		// changes are not seen.
		final DebugSettingsPrefStore prefs = new DebugSettingsPrefStore(target);
		final DebugSettings settings = prefs.load();
		return isComCPU(settings);
	}

	/**
	 * This will determine the chip type from the targets debugger settings
	 * 
	 * @param settings
	 *            to select the needed debugger
	 * 
	 * @return The corresponding {@link TargetChipType} or null if no chip
	 *         setting could be found
	 */
	public static TargetChipType getChipTypeFromDebuggerSettings(final DebugSettings settings){
		// Stays null when the backend is neither OpenOCD nor J-Link.
		TargetChipType chipType = null;
		if (settings.getGdbBackend() == null) {
			return chipType;
		}
		switch (settings.getGdbBackend()) {
		case OpenOCD:
			final OpenOcdDebuggerSettings openOcdSettings = settings.getOpenOcdSettings();
	        if (openOcdSettings.getTargetBoard() == null) {
	            return null;
	        }
	        // The board's own chip type is returned unchanged and may itself be null.
	        chipType = openOcdSettings.getTargetBoard().getChipType();
	        break;

		case JLink:
			final JLinkDebuggerSettings jLinkDebuggerSettings = settings.getJlinkSettings();
	        if (jLinkDebuggerSettings.getTargetDevice() == null) {
	            return null;
	        }
	        // The device's own chip type; null when the device names none.
	        String deviceChipType = jLinkDebuggerSettings.getTargetDevice().getChipType();
	        chipType = deviceChipType != null ? TargetChipType.fromValue(deviceChipType) : null;
			break;
		}
		return chipType;
	}

	/**
	 * This will determine the chip type from the targets debugger settings
	 *
	 * @param target
	 *            to get the debugger settings
	 *
	 * @return The corresponding {@link TargetChipType} or null if no chip
	 *         setting could be found
	 */
	public static TargetChipType getChipTypeFromDebuggerSettings(final INetXTarget target){
		// Loads the stored settings for the target on each call; nothing is cached between calls.
		final DebugSettingsPrefStore prefs = new DebugSettingsPrefStore(target);
		final DebugSettings settings = prefs.load();
		return getChipTypeFromDebuggerSettings(settings);
	}
}
