package com.zalsania.netx.tools.jlink;

/**
 * Enumeration of target chip types
 * 
 */
public enum TargetChipType {

	/**
	 * netX-10
	 */
	NETX_10("netx10"),

	/**
	 * netX-50
	 */
	NETX_50("netx50"),

	/**
	 * netX-51
	 */
	NETX_51("netx51"),

	/**
	 * netX-52
	 */
	NETX_52("netx52") ,

	/**
	 * netX-90
	 */
	NETX_90("netx90"),

	/**
	 * netX-500
	 */
	NETX_500("netx500"),

	/**
	 * netX-4000
	 */
	NETX_4000("netx4000");

	/**
	 * Lowercase identifier, e.g. "netx90", presumably matching the chipType strings in
	 * devices.json.
	 */
	private final String value;

	TargetChipType(String value) {
		this.value = value;
	}

	/**
	 * Returns the string representation.
	 * 
	 * @return value string
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Returns the chip type for the given string representation.
	 * 
	 * @param value Value string
	 * @return TargetChipType
	 */
	public static TargetChipType fromValue(String value) {

		// The match is exact and case-sensitive, so "netX90" throws; isValue below applies the
		// same test without throwing.
		for (TargetChipType chipType : values()) {
			if (chipType.value.equals(value)) {
				return chipType;
			}
		}

		throw new IllegalArgumentException("Illegal chip type value: " + value);
	}

	/**
	 * Returns TRUE if the given string representation is a target chip type.
	 * 
	 * @param value Value string
	 * @return TRUE if the given string is a chip type identifier.
	 */
	public static boolean isValue(String value) {

		// Same rule as fromValue, so a true result means fromValue will not throw for this value;
		// null gives false.
		for (TargetChipType chipType : values()) {
			if (chipType.value.equals(value)) {
				return true;
			}
		}

		return false;
	}
}
