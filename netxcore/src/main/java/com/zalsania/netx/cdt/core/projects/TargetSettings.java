/*
 * Pairs a chip type with a toolchain id, both fixed at construction and returned as given by the
 * two getters; nothing here checks them, so a null passes straight through.
 */
package com.zalsania.netx.cdt.core.projects;

import com.zalsania.netx.cdt.core.model.ToolchainId;
import com.zalsania.netx.tools.jlink.TargetChipType;

/**
 * The chip and toolchain a target is built for.
 */
public class TargetSettings {

	private final TargetChipType chipType;
	private final ToolchainId toolchainId;

	public TargetSettings(TargetChipType chipType, ToolchainId toolchainId) {
		this.chipType = chipType;
		this.toolchainId = toolchainId;
	}

	public TargetChipType getChipType() {
		return chipType;
	}

	public ToolchainId getToolchainId() {
		return toolchainId;
	}
}
