/*
 * Lists the supported chip revisions, each with a tool-facing id, a display name and a peripherals
 * file name. NETX90 and NETX90_Rev1 share the same display name and peripherals file.
 */
package com.zalsania.netx.tools.hwconfig.tool;

public enum ChipType {

	NETX90_Rev0("netx90_rev0", "netX 90 Rev. 0", "netx90_rev0_peripherals.xml"),
	NETX90_Rev1("netx90_rev1", "netX 90", "netx90_rev1_peripherals.xml"),
	NETX90("netx90", "netX 90", "netx90_rev1_peripherals.xml");

	ChipType(String id, String name, String peripheralsFileName) {
		this.id = id;
		this.name = name;
		this.peripheralsFileName = peripheralsFileName;
	}

	private final String id;
	private final String name;
	private final String peripheralsFileName;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	String getPeripheralsFileName() {
		return peripheralsFileName;
	}

	/**
	 * Linear scan by exact id; an unknown id or null returns null.
	 */
	public static ChipType getById(String id) {
		for (ChipType chipType : values()) {
			if (chipType.id.equals(id)) {
				return chipType;
			}
		}

		return null;
	}

}
