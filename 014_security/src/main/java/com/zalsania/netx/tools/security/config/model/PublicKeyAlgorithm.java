/*
 * Maps each public-key algorithm to a numeric id and looks an algorithm up by that id.
 */
package com.zalsania.netx.tools.security.config.model;

public enum PublicKeyAlgorithm {

	EC(0x00000001),
	RSA(0x00000002);

	private final int id;

	private PublicKeyAlgorithm(final int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	/**
	 * Linear search over the constants. An unknown id returns null, for example getById(2) gives
	 * RSA but getById(3) gives null.
	 */
	public static PublicKeyAlgorithm getById(final int id) {
		for (final PublicKeyAlgorithm keyAlgorithm : values()) {
			if (keyAlgorithm.getId() == id) {
				return keyAlgorithm;
			}
		}
		return null;
	}
}
