/*
 * Maps the JTAG and SWD debug interfaces to string names and looks a constant up by its name.
 */
package com.zalsania.netx.tools.jlink.enums;

public enum JLinkTargetInterface {
	JTAG("JTAG"),
	SWD("SWD");


	private final String name;

	private JLinkTargetInterface(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Uses an exact, case-sensitive match, so "swd", an unknown string or null all return null.
	 */
	public static JLinkTargetInterface fromString(String name) {
		JLinkTargetInterface result = null;
		for (JLinkTargetInterface dev : JLinkTargetInterface.values()) {
			if (dev.getName().equals(name)) {
				result = dev;
				break;
			}
		}
		return result;
	}
}
