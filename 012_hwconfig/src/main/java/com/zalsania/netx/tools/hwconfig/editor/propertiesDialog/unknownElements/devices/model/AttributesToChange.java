package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;

/**
 * What the user may change in a devices list: everything (rows, names, ids and the verify flag),
 * only the verify flag, or nothing.
 */
@XmlEnum
public enum AttributesToChange {
	/**
	 * Files carry these lowercase values, not the constant names, so only the values must stay
	 * stable.
	 */
	@XmlEnumValue("all")
	ALL,
	@XmlEnumValue("only_verify")
	ONLY_VERIFY,
	@XmlEnumValue("none")
	NONE
}
