package com.zalsania.netx.cdt.debug.core.settings.debuggers;

import com.zalsania.netx.tools.openocd.model.DebugAdapter;
import com.zalsania.netx.tools.openocd.model.TargetBoard;

/**
 * This class provides all necessary methods to store OpenOCD debugger settings.
 */
public class OpenOcdDebuggerSettings {
	/**
	 * Null when no board is chosen, which makes the settings count as not configured for the
	 * OpenOCD backend.
	 */
	private TargetBoard targetBoard;
	/**
	 * Null when no adapter is chosen, which makes the settings count as not configured for the
	 * OpenOCD backend.
	 */
	private DebugAdapter debugAdapter;
	/**
	 * Any int is accepted here; no range is enforced by this class.
	 */
	private int jtagSpeed;
	/**
	 * Stored as given; the store replaces null with the registered default on save.
	 */
	private String configScript;
	/**
	 * OpenOCD's 'adapter usb location' of the debug adapter; null or empty when not chosen.
	 */
	private String usbLocation;

	/**
	 * Get the target board settings.
	 *
	 * @return the targetBoard
	 */
	public TargetBoard getTargetBoard() {
		return this.targetBoard;
	}

	/**
	 * Set the target board.
	 *
	 * @param targetBoard
	 *            the targetBoard to set
	 */
	public void setTargetBoard(final TargetBoard targetBoard) {
		this.targetBoard = targetBoard;
	}

	/**
	 * Get the debug adapter
	 *
	 * @return the debugAdapter
	 */
	public DebugAdapter getDebugAdapter() {
		return this.debugAdapter;
	}

	/**
	 * Set the debug adapter
	 *
	 * @param debugAdapter
	 *            the debugAdapter to set
	 */
	public void setDebugAdapter(final DebugAdapter debugAdapter) {
		this.debugAdapter = debugAdapter;
	}

	/**
	 * Get the jtag speed for the debug adapter
	 *
	 * @return the jtagSpeed
	 */
	public int getJtagSpeed() {
		return this.jtagSpeed;
	}

	/**
	 * Set the jtag speed for the debug adapter
	 *
	 * @param jtagSpeed
	 *            the jtagSpeed to set
	 */
	public void setJtagSpeed(final int jtagSpeed) {
		this.jtagSpeed = jtagSpeed;
	}

	/**
	 * Get the config script files for the debug adapter
	 *
	 * @return the configScript
	 */
	public String getConfigScript() {
		return this.configScript;
	}

	/**
	 * Set the config script files for the debug adapter
	 *
	 * @param configScript
	 *            the configScript to set
	 */
	public void setConfigScript(final String configScript) {
		this.configScript = configScript;
	}

	public String getUsbLocation() {
		return this.usbLocation;
	}

	public void setUsbLocation(final String usbLocation) {
		this.usbLocation = usbLocation;
	}
}
