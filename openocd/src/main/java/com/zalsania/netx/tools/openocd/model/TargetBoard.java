package com.zalsania.netx.tools.openocd.model;

import java.util.List;

import com.zalsania.netx.tools.jlink.TargetChipType;

/**
 * A target board with its CPU; its board script is board/&lt;id&gt;.cfg in the OpenOCD config
 * directory.
 */
public class TargetBoard {

	private String id;
	private String name;
	private String chipType;
	private String targetCPU;
	private List<String> debugAdapters;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public TargetChipType getChipType() {
		// A board without a chip type gives null instead of reaching fromValue.
		return chipType != null ? TargetChipType.fromValue(chipType) : null;
	}

	public String getTargetCPUId() {
		return targetCPU;
	}

	public List<String> getDebugAdapterIds() {
		// A board that lists no adapters gives an empty, unmodifiable list, never null.
		return debugAdapters != null ? debugAdapters : List.of();
	}

	@Override
	public String toString() {
		return name;
	}
}
