package com.zalsania.netx.cdt.debug.core.launching;

import com.zalsania.netx.tools.jlink.enums.JLinkTargetConnection;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetSpeedSetting;

/**
 * Default values of the J-Link launch configuration attributes.
 */
public interface LaunchConfigurationConstants {

	/** A JLinkTargetInterface name. */
	public static final String DEFAULT_JLINK_TARGET_INTERFACE = JLinkTargetInterface.JTAG.getName();

	/** A JLinkTargetConnection constant name. */
	public static final String DEFAULT_JLINK_TARGET_CONNECTION = JLinkTargetConnection.USB_AUTO.name();

	/** A JLinkTargetSpeedSetting constant name. */
	public static final String DEFAULT_JLINK_TARGET_SPEED_SETTING = JLinkTargetSpeedSetting.AUTO_SELECTION.name();
}
