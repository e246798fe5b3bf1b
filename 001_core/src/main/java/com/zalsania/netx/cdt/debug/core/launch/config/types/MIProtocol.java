/*
 * Converts between MI protocol constants and their tokens, such as "mi2" for MI2; lookup is exact
 * and case-sensitive, so "MI2" matches no constant.
 */
package com.zalsania.netx.cdt.debug.core.launch.config.types;

/**
 * The MI protocol enumeration.
 */
public enum MIProtocol {
	MI("mi"),
	MI1("mi1"),
	MI2("mi2");

	private final String value;

	private MIProtocol(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static MIProtocol fromValue(String value) {
		for (MIProtocol e : values()) {
			if (e.value.equals(value)) {
				return e;
			}
		}
		// Reached for null or any unlisted token, e.g. "mi3".
		throw new IllegalArgumentException("Illegal MI protocol value: " + value);
	}

	public static boolean isValue(String value) {
		for (MIProtocol e : values()) {
			if (e.value.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
