package com.zalsania.netx.tools.hwconfig.model;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;

/**
 * Release state of a peripheral configuration, bound from the {@code status} attribute of a
 * {@code <config>} element. A configuration without the attribute counts as released.
 */
@XmlEnum
public enum ConfigReleasedStatus {
	/**
	 * Only these three values bind; the constant names may change, the values may not.
	 */
	@XmlEnumValue("released")
	RELEASED,
	@XmlEnumValue("rejected")
	REJECTED,
	@XmlEnumValue("obsolete")
	OBSOLETE
}
