package com.zalsania.netx.tools.jlink.enums;

/**
 * <b>Description:</b><br>
 * Used to set the target speed.
 */
public enum JLinkTargetSpeedSetting {
	/**
	 * Only FIXED implies a speed value chosen by the user.
	 */
	AUTO_SELECTION,
	ADAPTIVE_CLOCKING,
	FIXED;
}
