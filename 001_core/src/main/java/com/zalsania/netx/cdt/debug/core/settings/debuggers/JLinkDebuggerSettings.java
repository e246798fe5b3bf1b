package com.zalsania.netx.cdt.debug.core.settings.debuggers;

import com.zalsania.netx.tools.jlink.JLinkDevice;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetConnection;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetSpeedSetting;

/**
 * Class for the JLink Gdb Server settings if the
 * JLINK should be used as debugger backend
 */
public class JLinkDebuggerSettings {
	/**
	 * A plain holder with no validation; any field may be null, and the store turns null values
	 * into empty strings or defaults when saving.
	 */
	private JLinkTargetConnection targetConnection;
	private String targetConnectionUsbSn;
	private String targetConnectionTcpIp;
	private JLinkDevice targetDevice;
	private JLinkTargetSpeedSetting targetSpeedSetting;
	/**
	 * Kept next to targetSpeedSetting; this class does not tie the two together, so any int is
	 * accepted.
	 */
	private int targetSpeed;
	private boolean enableFlashBreakpoints;
	private JLinkTargetInterface targetInterface;
	private String scriptFile;

	/**
	 * This returns the target device set in the JLinkDebuggerSettings
	 *
	 * @return the targetDevice which is a {@link JLinkDevice} object
	 */
	public JLinkDevice getTargetDevice() {
		// Null when no device is chosen, which makes the settings count as not configured for the
		// J-Link backend.
		return this.targetDevice;
	}

	/**
	 * This will set the target device for the JLinkDebuggerSettings
	 *
	 * @param device
	 */
	public void setTargetDevice(final JLinkDevice device) {
		this.targetDevice = device;
	}

	/**
	 * This will get the target speed setting of the JLinkDebuggerSettings
	 *
	 * @return The setting as a {@link JLinkTargetSpeedSetting} object
	 */
	public JLinkTargetSpeedSetting getTargetSpeedSetting() {
		return this.targetSpeedSetting;
	}

	/**
	 * This will set the target speed setting of the JLinkDebuggerSettings
	 *
	 * @param speed
	 */
	public void setTargetSpeedSetting(final JLinkTargetSpeedSetting speed) {
		this.targetSpeedSetting = speed;
	}

	/**
	 * This will get the Target speed of the JLinkDebuggerSettings
	 *
	 * @return the targetSpeed
	 */
	public int getTargetSpeed() {
		return this.targetSpeed;
	}

	/**
	 * This will set the speed of the JLinkDebuggerSettings
	 *
	 * @param targetSpeed
	 *            the targetSpeed to set
	 */
	public void setTargetSpeed(final int targetSpeed) {
		this.targetSpeed = targetSpeed;
	}

	/**
	 * This will check if the flash Breakpoints are set to enabled
	 *
	 * @return true if it is enabled, otherwise false
	 */
	public boolean isEnableFlashBreakpoints() {
		return this.enableFlashBreakpoints;
	}

	/**
	 * This will set the flash Breakpoints to enabled in the JLinkDebuggerSettings
	 *
	 * @param enableFlashBreakpoints
	 *            boolean to set this
	 */
	public void setEnableFlashBreakpoints(final boolean enableFlashBreakpoints) {
		this.enableFlashBreakpoints = enableFlashBreakpoints;
	}

	/**
	 * This will get the type of interface used to connect the target device
	 *
	 * @return the kind of connection as a JLinkTargetInterface object
	 */
	public JLinkTargetInterface getTargetInterface() {
		// Null when no interface is chosen, which makes the settings count as not configured for
		// the J-Link backend.
		return this.targetInterface;
	}

	/**
	 * This will set the kind of connection used to connect the target
	 *
	 * @param targetInterface
	 *            the targetInterface to set
	 */
	public void setTargetInterface(final JLinkTargetInterface targetInterface) {
		this.targetInterface = targetInterface;
	}

	/**
	 * This will get the script file location for the JLinkDebuggerSettings
	 *
	 * @return the scriptFile
	 */
	public String getScriptFile() {
		return this.scriptFile;
	}

	/**
	 * This will set the location of the script for the JLinkDebuggerSettings
	 *
	 * @param scriptFile
	 *            the scriptFile to set
	 */
	public void setScriptFile(final String scriptFile) {
		this.scriptFile = scriptFile;
	}

	/**
	 * This will get the kind of target Connection as a JLinkTargetConnection object
	 *
	 * @return the targetConnection
	 */
	public JLinkTargetConnection getTargetConnection() {
		return this.targetConnection;
	}

	/**
	 * This will set the kind of target connection to the JLinkDebuggerSettings
	 *
	 * @param targetConnection
	 *            the targetConnection to set
	 */
	public void setTargetConnection(final JLinkTargetConnection targetConnection) {
		this.targetConnection = targetConnection;
	}

	/**
	 * This will provide the USB SN number for the JLinkDebuggerSettings
	 *
	 * @return the targetConnectionUsbSn
	 */
	public String getTargetConnectionUsbSn() {
		// Stored as given; this class does not check that it matches the chosen connection kind.
		return this.targetConnectionUsbSn;
	}

	/**
	 * This will set the USB SN number for the JLinkDebuggerSettings
	 *
	 * @param targetConnectionUsbSn
	 *            the targetConnectionUsbSn to set
	 */
	public void setTargetConnectionUsbSn(final String targetConnectionUsbSn) {
		this.targetConnectionUsbSn = targetConnectionUsbSn;
	}

	/**
	 * This will get the TCP/IP address of the JLinkDebuggerSettings
	 *
	 * @return the targetConnectionTcpIp
	 */
	public String getTargetConnectionTcpIp() {
		// Stored as given; this class does not check the format or that it matches the chosen
		// connection kind.
		return this.targetConnectionTcpIp;
	}

	/**
	 * This will set the TCP/IP Adress for the JLinkDebuggerSettings
	 *
	 * @param targetConnectionTcpIp
	 *            the targetConnectionTcpIp to set
	 */
	public void setTargetConnectionTcpIp(final String targetConnectionTcpIp) {
		this.targetConnectionTcpIp = targetConnectionTcpIp;
	}
}
