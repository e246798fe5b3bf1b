/*
 * Maps between one-byte curve size ids and key bit lengths, for example id 0x02 to 384.
 */
package com.zalsania.netx.tools.security.config.model;

/**
 * Elliptic curve key strengths with their ids.
 */
public enum ECKeyStrength {
	EC_256(0x01,256),
	EC_384(0x02,384),
	EC_512(0x03,512);

	private final int id;
	private final int strength;
	
	ECKeyStrength(int id, int strength) {
		this.id = id;
		this.strength = strength;
	}
	
	public int getId() {
		return id;
	}
	
	public int getStrength() {
		return strength;
	}
	
	/**
	 * Linear search over the constants; an unknown id returns null, which throws
	 * NullPointerException if unboxed into an int.
	 */
	public static Integer getStrengthById(int id) {
		for (ECKeyStrength strength : values()) {
			if(strength.getId() == id)  {
				return strength.getStrength();
			}
		}
		return null;
	}
	
	/**
	 * Reverse lookup, so 256 gives 0x01; an unlisted length gives null.
	 */
	public static Integer getIdByStrength(int strength) {
		for (ECKeyStrength s : values()) {
			if(s.getStrength() == strength) {
				return s.getId();
			}
		}
		return null;
	}
}
