package com.zalsania.netx.tools.openocd.model;

/**
 * A debug adapter (JTAG probe) OpenOCD drives; its interface script is interface/&lt;id&gt;.cfg in the
 * OpenOCD config directory.
 */
public class DebugAdapter {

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
		// Lists show the adapter by its name; gives null when no name is set.
		return name;
	}
}
