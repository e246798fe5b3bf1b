/*
 * Pairs each RSA key size with a numeric id and converts in either direction, returning null where
 * nothing matches.
 */
package com.zalsania.netx.tools.security.config.model;

public enum RSAKeyStrength {

	RSA_2048(0x00000001, 2048),
	RSA_3072(0x00000002, 3072),
	RSA_4096(0x00000003, 4096);

	private final int id;
	private final int strength;

	private RSAKeyStrength(final int id, final int strength) {
		this.id = id;
		this.strength = strength;
	}

	public int getId() {
		return this.id;
	}

	public int getStrength() {
		return this.strength;
	}

	/**
	 * getStrengthById(2) returns 3072, while id 4 returns null, which throws NullPointerException
	 * if unboxed straight into an int.
	 */
	public static Integer getStrengthById(final int id) {
		for (final RSAKeyStrength keyStrength : values()) {
			if (keyStrength.getId() == id) {
				return keyStrength.getStrength();
			}
		}
		return null;
	}

	/**
	 * The search is an exact match on bit size, so getIdByStrength(4096) returns 3 and 1024
	 * returns null.
	 */
	public static Integer getIdByStrength(final int strength) {
		for (final RSAKeyStrength keyStrength : values()) {
			if (keyStrength.getStrength() == strength) {
				return keyStrength.getId();
			}
		}
		return null;
	}
}
