package com.zalsania.netx.tools.hwconfig.tool;

/**
 * Supported target boards.
 * 
 *
 */
public enum TargetBoard {
	/**
	 * The id is matched against the hwconfig "board" attribute; the name is what getName returns.
	 */
	DEFAULT("default", "NXHX-90"),
	/**
	 * The Java literal holds a single backslash.
	 */
	NRPEB_H90_RE_FXDX("nrp_h90-re_fxdx", "NRPEB H90-RE\\FxDx");

	private final String id;
	private final String name;

	private TargetBoard ( String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Get target board ID.
	 * 
	 * @return Target board ID.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get target board name.
	 * 
	 * @return Target board name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get {@code TargetBoard} object that matches the specified ID.
	 * 
	 * @param id
	 *            ID of the desired target board.
	 * @return Desired {@code TargetBoard} object or null if matching object is
	 *         not found.
	 */
	public static TargetBoard getById(String id) {
		// The match is exact and case-sensitive; a null or unknown id yields null.
		for (TargetBoard targetBoard : TargetBoard.values())
			if (targetBoard.id.equals(id))
				return targetBoard;

		return null;
	}
}
