/*
 * Gives each named RAM setting a single distinct bit, which DataTypeFlags uses to build the
 * IntramEcc flag word of the communication page.
 */
package com.zalsania.netx.tools.security.config.model;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeFlags;

public enum IntramEcc implements DataTypeFlags.Flags {
	/**
	 * The values double from 0x1 to 0x10000000, so the 29 constants cover bits 0 to 28 with no
	 * overlap.
	 */
	INTRAM0_CLEAR(0x00000001),
	INTRAM0_CLEAR_BIST(0x00000002),
	INTRAM0_ENABLE_ECC(0x00000004),
	INTRAM1_CLEAR(0x00000008),
	INTRAM1_CLEAR_BIST(0x00000010),
	INTRAM1_ENABLE_ECC(0x00000020),
	INTRAM2_CLEAR(0x00000040),
	INTRAM2_CLEAR_BIST(0x00000080),
	INTRAM2_ENABLE_ECC(0x00000100),
	INTRAM3_CLEAR(0x00000200),
	/**
	 * Bit 10 is taken by RESERVED, so INTRAM3 has no CLEAR_BIST constant.
	 */
	RESERVED(0x00000400),
	INTRAM3_ENABLE_ECC(0x00000800),
	INTRAM4_CLEAR(0x00001000),
	INTRAM4_ENABLE_ECC(0x00002000),
	INTRAM5_CLEAR(0x00004000),
	INTRAM5_ENABLE_ECC(0x00008000),
	INTRAM6_CLEAR_BIST(0x00010000),
	INTRAM7_CLEAR_BIST(0x00020000),
	INTRAMHS_CLEAR(0x00040000),
	INTRAMHS_CLEAR_BIST(0x00080000),
	INTRAMHS_ENABLE_ECC(0x00100000),
	XC0_RAM_CLEAR(0x00200000),
	XC0_RAM_CLEAR_BIST(0x00400000),
	XC0_RAM_ENABLE_ECC(0x00800000),
	COM_XPIC_RAM_CLEAR(0x01000000),
	COM_XPIC_RAM_CLEAR_BIST(0x02000000),
	COM_XPIC_RAM_ENABLE_ECC(0x04000000),
	APP_XPIC_RAM_CLEAR_BIST(0x08000000),
	MWMM_RAM_CLEAR_BIST(0x10000000);

	/**
	 * The value is held as a long, widened from the int constructor argument, and 0x10000000 fits
	 * as a positive int.
	 */
	private final long value;

	private IntramEcc(final int value) {
		this.value = value;
	}

	public long getValue() {
		return this.value;
	}
}
