package com.zalsania.netx.tools.openocd.model;

/**
 * A CPU of a netX chip that OpenOCD can debug, e.g. netx90_com.
 */
public class TargetCPU {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// Lists show the CPU by its name; null when unset.
		return name;
	}
}
