package com.zalsania.netx.cdt.core.model;

/**
 * Toolchain of a netX target; the values are the toolchain ids of the tools plug-in (INetXTools).
 */
public enum ToolchainId {

	CODESOURCERY("codesourcery"), //$NON-NLS-1$
	GCCARMEMB("gccarmemb"), //$NON-NLS-1$
	ECOSCENTRIC("ecoscentric"), //$NON-NLS-1$
	XPIC("llvm-xpic"), //$NON-NLS-1$
	MINGW("mingw32"); //$NON-NLS-1$

	private final String value;

	ToolchainId(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Returns the toolchain with this id, or null for an unknown id.
	 */
	public static ToolchainId fromValue(String value) {
		// Compares case-sensitively; a null, empty or unknown value matches nothing and gives
		// null.
		for (ToolchainId id : values()) {
			if (id.value.equals(value)) {
				return id;
			}
		}
		return null;
	}
}
