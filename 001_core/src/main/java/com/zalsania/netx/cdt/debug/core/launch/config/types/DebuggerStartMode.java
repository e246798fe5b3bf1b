/*
 * Converts between debugger start modes and their string tokens; fromValue and isValue share one
 * linear scan over values(), failing with an exception or false respectively.
 */
package com.zalsania.netx.cdt.debug.core.launch.config.types;

/**
 * The debugger start mode enumeration.
 */
public enum DebuggerStartMode {
	RUN("run"),
	ATTACH("attach"),
	CORE("core"),
	REMOTE("remote"),
	REMOTE_ATTACH("remote_attach");

	private final String value;

	private DebuggerStartMode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static DebuggerStartMode fromValue(String value) {
		for (DebuggerStartMode e : values()) {
			// Calling equals on the stored token means a null argument simply matches nothing.
			if (e.value.equals(value)) {
				return e;
			}
		}
		throw new IllegalArgumentException("Illegal debugger mode value: " + value);
	}

	public static boolean isValue(String value) {
		for (DebuggerStartMode e : values()) {
			if (e.value.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
