/*
 * Pairs each supported device with the name passed to J-Link and a name for display, and converts
 * either name back to a constant. Helpers classify constants as legacy (netX50, netX100, netX500)
 * or as xPIC variants.
 */
package com.zalsania.netx.tools.jlink.enums;

public enum JLinkZalsaniaDevice {
	NETX50("netX50", "netX50"),
	NETX90_APP("netX90_App", "netX90_APP"),
	/**
	 * Shares its J-Link name with NETX90_APP, so only the display name tells the two apart.
	 */
	NETX90_APP_XPIC("netX90_App", "netX90_APP (xPIC)"),
	NETX90_COM("netX90_Com", "netX90_COM"),
	NETX90_COM_XPIC("netX90_Com", "netX90_COM (xPIC)"),
	NETX100("netX100", "netX100"),
	NETX500("netX500", "netX500");


	private final String jlinkDeviceName;
	private final String displayName;

	private JLinkZalsaniaDevice(String jlinkDeviceName, String displayName) {
		this.jlinkDeviceName = jlinkDeviceName;
		this.displayName = displayName;
	}

	public String getJlinkDeviceName() {
		return jlinkDeviceName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Returns the first constant in declaration order, so "netX90_Com" yields NETX90_COM and never
	 * NETX90_COM_XPIC; no match or null gives null.
	 */
	public static JLinkZalsaniaDevice fromJLinkDeviceName(String jlinkDeviceName) {
		for (JLinkZalsaniaDevice device : JLinkZalsaniaDevice.values()) {
			if (device.getJlinkDeviceName().equals(jlinkDeviceName)) {
				return device;
			}
		}

		return null;
	}

	public static JLinkZalsaniaDevice fromDisplayName(String displayName) {
		for (JLinkZalsaniaDevice device : JLinkZalsaniaDevice.values()) {
			if (device.getDisplayName().equals(displayName)) {
				return device;
			}
		}

		return null;
	}

	public static boolean isLegacy(JLinkZalsaniaDevice device) {
		return device == JLinkZalsaniaDevice.NETX100 || device == JLinkZalsaniaDevice.NETX500 || device == JLinkZalsaniaDevice.NETX50;
	}

	public static boolean isXPIC(JLinkZalsaniaDevice device) {
		return device == JLinkZalsaniaDevice.NETX90_APP_XPIC || device == JLinkZalsaniaDevice.NETX90_COM_XPIC;
	}

}
