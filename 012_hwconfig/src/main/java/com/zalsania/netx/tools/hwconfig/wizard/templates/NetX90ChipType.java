/*
 * Chip variants that key template lookups; Gson matches JSON values by constant name.
 */
package com.zalsania.netx.tools.hwconfig.wizard.templates;

public enum NetX90ChipType {
	NETX90_REV1_NETX90, NETX90_REV1_NETRAPID;
}
