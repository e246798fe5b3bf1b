package com.zalsania.netx.tools.security.config.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeFlags;

/**
 * Flags to disable the root keys.
 */
public enum DisableRootKeysFlags implements DataTypeFlags.Flags {
	
	/* The pre-defined root keys are always equal to the array position in the enum */
	DISABLE_KEY_1(0x1),
	/**
	 * Key n uses bit n-1, so the sixteen flags cover bits 0 to 15.
	 */
	DISABLE_KEY_2(0x1<<1),
	DISABLE_KEY_3(0x1<<2),
	DISABLE_KEY_4(0x1<<3),
	DISABLE_KEY_5(0x1<<4),
	DISABLE_KEY_6(0x1<<5),
	DISABLE_KEY_7(0x1<<6),
	DISABLE_KEY_8(0x1<<7),
	DISABLE_KEY_9(0x1<<8),
	DISABLE_KEY_10(0x1<<9),
	DISABLE_KEY_11(0x1<<10),					
	DISABLE_KEY_12(0x1<<11),
	DISABLE_KEY_13(0x1<<12),
	DISABLE_KEY_14(0x1<<13),
	DISABLE_KEY_15(0x1<<14),
	DISABLE_KEY_16(0x1<<15);

	private final long value;

	/**
	 * The masks are stored as long to satisfy DataTypeFlags.Flags, and all sixteen fit in the low
	 * 16 bits.
	 */
	DisableRootKeysFlags(long value) {
		this.value = value;
	}
	
	@Override
	public long getValue() {
		return value;
	}
}
