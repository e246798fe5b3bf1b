package com.zalsania.netx.cdt.debug.core.settings.debuggers;

import com.zalsania.netx.cdt.core.preferences.TargetScope;
import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.shared.preference.NetXScopedPreferenceStore;
import com.zalsania.netx.tools.jlink.JLinkDevice;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetConnection;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetSpeedSetting;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * This class will handle the preference store for the JLink settings
 */
public class JLinkDebuggerSettingsPrefStore {

	/** Key value for the preference store */
	private static final String TARGET_CONNECTION = "JLINK_SETTING_TARGET_CONNECTION";
	/**
	 * These keys share the preference node with other settings of the same plugin, so each carries
	 * the JLINK_SETTING_ prefix.
	 */
	private static final String TARGET_CONNECTION_USB_SN = "JLINK_SETTING_TARGET_CONNECTION_USB_SN";
	private static final String TARGET_CONNECTION_TCP_IP = "JLINK_SETTING_TARGET_CONNECTION_TCP_IP";
	private static final String TARGET_DEVICE = "JLINK_SETTING_TARGET_DEVICE";
	private static final String TARGET_SPEED_SETTING = "JLINK_SETTING_TARGET_SPEED_SETTING";
	private static final String TARGET_SPEED = "JLINK_SETTING_TARGET_SPEED";
	private static final String ENABLE_FLASH_BREAKPOINTS = "JLINK_SETTING_ENABLE_FLASH_BREAKPOINTS";
	private static final String TARGET_INTERFACE = "JLINK_SETTING_TARGET_INTERFACE";
	private static final String SCRIPT_FILE = "JLINK_SETTING_SCRIPT_FILE";

	/** Plugin Name */
	private static final String PLUGIN_NAME = "com.zalsania.netx.cdt.debug.core";

	/** Contains instence to Scoped Preference Store */
	private final ScopedPreferenceStore prefs;

	/**
	 * This is the Constructor, which will create a instance of the
	 * JLinkDebuggerSettingsPrefStore
	 *
	 * @param target
	 *            The netX target whose preferences are used
	 */
	public JLinkDebuggerSettingsPrefStore(final INetXTarget target) {
		// Values are looked up in the target scope first and then in the instance scope, so a
		// target without its own value inherits the workspace-wide one.
		final TargetScope targetScope = new TargetScope(target);
		this.prefs = new NetXScopedPreferenceStore(targetScope, PLUGIN_NAME);
		this.prefs.setSearchContexts(new IScopeContext[] { targetScope, InstanceScope.INSTANCE });
	}

	/**
	 * This method will save the JLinkDebuggerSettings in the preference store
	 *
	 * @param settings
	 *            contains the settings for the JLinkDebuggerSettings
	 * @throws IOException
	 *             If an error occurs.
	 */
	public void save(final JLinkDebuggerSettings settings) throws IOException {
		// Every field is written, including null ones, so save replaces the whole stored J-Link
		// configuration.
		this.setTargetConnection(settings.getTargetConnection());
		this.setTargetConnectionUsbSn(settings.getTargetConnectionUsbSn());
		this.setTargetConnectionTcpIp(settings.getTargetConnectionTcpIp());
		this.setTargetDevice(settings.getTargetDevice());
		this.setTargetSpeedSetting(settings.getTargetSpeedSetting());
		this.setTargetSpeed(settings.getTargetSpeed());
		this.setEnableFlashBreakpoints(settings.isEnableFlashBreakpoints());
		this.setTargetInterface(settings.getTargetInterface());
		this.setScriptFile(settings.getScriptFile());

		// Writes to disk only when a value actually changed; the preference store itself reports
		// whether it needs saving.
		if (this.prefs.needsSaving()) {
			this.prefs.save();
		}
	}

	/**
	 * This will load the preference store and return a {@link JLinkDebuggerSettings}
	 * object
	 *
	 * @return the {@link JLinkDebuggerSettings} object
	 */
	public JLinkDebuggerSettings load() {
		final JLinkDebuggerSettings settings = new JLinkDebuggerSettings();
		// Each getter converts a stored string back to its enum or device, so a bad stored value
		// makes load fail instead of returning partial settings.
		settings.setTargetConnection(this.getTargetConnection());
		settings.setTargetConnectionUsbSn(this.getTargetConnectionUsbSn());
		settings.setTargetConnectionTcpIp(this.getTargetConnectionTcpIp());
		settings.setTargetDevice(this.getTargetDevice());
		settings.setTargetSpeedSetting(this.getTargetSpeedSetting());
		settings.setTargetSpeed(this.getTargetSpeed());
		settings.setEnableFlashBreakpoints(this.isEnableFlashBreakpoints());
		settings.setTargetInterface(this.getTargetInterface());
		settings.setScriptFile(this.getScriptFile());
		return settings;
	}

	/**
	 * This method will provide the default settings for the JLINK Debugger
	 *
	 * @return A {@link JLinkDebuggerSettings} object with the default settings
	 */
	public JLinkDebuggerSettings getDefault() {
		// Device, USB serial, TCP/IP address and script file are left null because no defaults are
		// read for them.
		final JLinkDebuggerSettings settings = new JLinkDebuggerSettings();
		settings.setTargetConnection(this.getDefaultTargetConnection());
		settings.setTargetInterface(this.getDefaultTargetInterface());
		settings.setTargetSpeedSetting(this.getDefaultTargetSpeedSetting());
		settings.setTargetSpeed(this.getDefaultTargetSpeed());
		settings.setEnableFlashBreakpoints(this.getDefaultIsEnableFlashBreakpoints());
		return settings;
	}

	/**
	 * This will return the stored target connection from the preference store
	 *
	 * @return targetConnection as a JLinkTargetConnection object
	 */
	private JLinkTargetConnection getTargetConnection() {
		final String targetConnection = this.prefs.getString(TARGET_CONNECTION);
		// An empty string is what setTargetConnection stores for null, so it is read back as null;
		// valueOf throws IllegalArgumentException on an unknown name.
		if (targetConnection.isEmpty()) {
			return null;
		}
		final JLinkTargetConnection connection = JLinkTargetConnection.valueOf(targetConnection);
		return connection;
	}

	/**
	 * This method will get the default setting for the TargetConnection
	 *
	 * @return targetConnection as a JLinkTargetConnection object
	 */
	private JLinkTargetConnection getDefaultTargetConnection() {
		final String targetConnection = this.prefs.getDefaultString(TARGET_CONNECTION);
		// Throws the same way when no default connection name is registered for the key.
		final JLinkTargetConnection connection = JLinkTargetConnection.valueOf(targetConnection);
		return connection;
	}

	/**
	 * This will set the JLinkTargetConnection as a JLinkTargetConnection object
	 *
	 * @param targetConnection
	 */
	private void setTargetConnection(final JLinkTargetConnection targetConnection) {
		// Null is stored as an empty string, which getTargetConnection reads back as null.
		final String value = targetConnection != null ? targetConnection.name() : "";
		this.prefs.setValue(TARGET_CONNECTION, value);
	}

	/**
	 * This method will provide the USB serial number for the JLinkTargetConnection
	 *
	 * @return String with JLinkDebuggerSettings
	 */
	private String getTargetConnectionUsbSn() {
		return this.prefs.getString(TARGET_CONNECTION_USB_SN);
	}

	/**
	 * This method will set the serial number for the JLinkTargetConnection
	 *
	 * @param targetConnectionUsbSn
	 */
	private void setTargetConnectionUsbSn(final String targetConnectionUsbSn) {
		// A null serial falls back to the registered default instead of an empty string, unlike
		// the enum fields.
		final String value = targetConnectionUsbSn != null ? targetConnectionUsbSn
				: this.prefs.getDefaultString(TARGET_CONNECTION_USB_SN);
		this.prefs.setValue(TARGET_CONNECTION_USB_SN, value);
	}

	/**
	 * This method will provide TCP/IP for the JLinkDebuggerSettings
	 *
	 * @return String
	 */
	private String getTargetConnectionTcpIp() {
		return this.prefs.getString(TARGET_CONNECTION_TCP_IP);
	}

	/**
	 * This method will set the tcp/ip address for the JLinkDebuggerSettings
	 *
	 * @param targetConnectionTcpIp
	 */
	private void setTargetConnectionTcpIp(final String targetConnectionTcpIp) {
		// A null address falls back to the registered default, as with the USB serial.
		final String value = targetConnectionTcpIp != null ? targetConnectionTcpIp
				: this.prefs.getDefaultString(TARGET_CONNECTION_TCP_IP);
		this.prefs.setValue(TARGET_CONNECTION_TCP_IP, value);
	}

	/**
	 * This will provide the Target device for the JLinkDebuggerSettings
	 *
	 * @return JLinkDevice
	 */
	private JLinkDevice getTargetDevice() {
		final String targetDevice = this.prefs.getString(TARGET_DEVICE);
		// The stored text is the device id written by setTargetDevice; a null result marks the
		// device as not chosen.
		return JLinkPlugin.getDefault().getDevice(targetDevice);
	}

	/**
	 * This will set the Target Device for the JLinkDebuggerSettings
	 *
	 * @param targetDevice
	 *            the targetDevice to set
	 */
	private void setTargetDevice(final JLinkDevice targetDevice) {
		// Stores only the device id; the device object is rebuilt from the plugin on load.
		final String value = targetDevice != null ? targetDevice.getId() : "";
		this.prefs.setValue(TARGET_DEVICE, value);
	}

	/**
	 * This will set the target speed setting for the JLinkDebuggerSettings
	 *
	 * @param speedSetting
	 */
	private void setTargetSpeedSetting(final JLinkTargetSpeedSetting speedSetting) {
		final String value = speedSetting != null ? speedSetting.name() : "";
		this.prefs.setValue(TARGET_SPEED_SETTING, value);
	}

	/**
	 * This will get the default target speed setting
	 *
	 * @return The default target speed setting
	 */
	private JLinkTargetSpeedSetting getDefaultTargetSpeedSetting() {
		final String setting = this.prefs.getDefaultString(TARGET_SPEED_SETTING);
		// Throws IllegalArgumentException when the default is empty or does not name a constant.
		return Enum.valueOf(JLinkTargetSpeedSetting.class, setting);
	}

	/**
	 * This will provide the target speed setting for the JLinkDebuggerSettings
	 *
	 * @return {@link JLinkTargetSpeedSetting} object
	 */
	private JLinkTargetSpeedSetting getTargetSpeedSetting() {
		final String setting = this.prefs.getString(TARGET_SPEED_SETTING);
		// An empty stored value is what a null speed setting is saved as, so it is read back as null.
		if (setting.isEmpty()) {
			return null;
		}
		return Enum.valueOf(JLinkTargetSpeedSetting.class, setting);
	}

	/**
	 * This will get the stored target speed
	 *
	 * @return int - Target speed
	 */
	private int getTargetSpeed() {
		// Goes through the store's int lookup; when no value is stored the store falls back to its
		// default int.
		return this.prefs.getInt(TARGET_SPEED);
	}

	/**
	 * This will get the default target speed for the JLinkDebuggerSettings
	 *
	 * @return int - Target speed
	 */
	private int getDefaultTargetSpeed() {
		return this.prefs.getDefaultInt(TARGET_SPEED);
	}

	/**
	 * This will set the speed on the JLinkDebuggerSettings
	 *
	 * @param targetSpeed
	 */
	private void setTargetSpeed(final int targetSpeed) {
		this.prefs.setValue(TARGET_SPEED, targetSpeed);
	}

	/**
	 * This will check if flashpoints are enabled
	 *
	 * @return true if it is enabled, false otherwise
	 */
	private boolean isEnableFlashBreakpoints() {
		return this.prefs.getBoolean(ENABLE_FLASH_BREAKPOINTS);
	}

	/**
	 * This will provide the default setting for the enableFlashBreakpoints of the
	 * JLinkDebuggerSettings
	 *
	 * @return boolean with the default setting
	 */
	private boolean getDefaultIsEnableFlashBreakpoints() {
		return this.prefs.getDefaultBoolean(ENABLE_FLASH_BREAKPOINTS);
	}

	/**
	 * This will set the falshpoint to enabled for the JLinkDebuggerSettings
	 *
	 * @param enableFlashBreakpoints
	 */
	private void setEnableFlashBreakpoints(final boolean enableFlashBreakpoints) {
		this.prefs.setValue(ENABLE_FLASH_BREAKPOINTS, enableFlashBreakpoints);
	}

	/**
	 * This will provide the target Interface of the JLinkDebuggerSettings
	 *
	 * @return The targetInterface as a {@link JLinkTargetInterface} object
	 */
	private JLinkTargetInterface getTargetInterface() {
		final String targetInterface = this.prefs.getString(TARGET_INTERFACE);
		// Parsed with fromString, so the stored text must match getName, not the enum constant
		// name.
		return JLinkTargetInterface.fromString(targetInterface);
	}

	/**
	 * This wil provide the default setting for the targetInterface
	 *
	 * @return The default {@link JLinkTargetInterface}
	 */
	private JLinkTargetInterface getDefaultTargetInterface() {
		final String targetInterface = this.prefs.getDefaultString(TARGET_INTERFACE);
		return JLinkTargetInterface.fromString(targetInterface);
	}

	/**
	 * This will set the targetInterface in the JLinkDebuggerSettings
	 *
	 * @param targetInterface
	 */
	private void setTargetInterface(final JLinkTargetInterface targetInterface) {
		// Writes getName, the form that fromString reads back; null is written as an empty string.
		this.prefs.setValue(TARGET_INTERFACE, (targetInterface != null) ? targetInterface.getName() : "");
	}

	/**
	 * This will provide the script File from the JLinkDebuggerSettings
	 *
	 * @return String with the Script Location
	 */
	private String getScriptFile() {
		return this.prefs.getString(SCRIPT_FILE);
	}

	/**
	 * This will set the Script File for the JLinkDebuggerSettings
	 *
	 * @param scriptFile
	 */
	private void setScriptFile(final String scriptFile) {
		// A null script path falls back to the registered default instead of an empty string.
		final String value = scriptFile != null ? scriptFile : this.prefs.getDefaultString(SCRIPT_FILE);
		this.prefs.setValue(SCRIPT_FILE, value);
	}
}
