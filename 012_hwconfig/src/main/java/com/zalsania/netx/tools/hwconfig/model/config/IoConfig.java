/*
 * Binds a pin element that ties one pin to the peripheral using it and to the signal it carries;
 * all values come from the constructor or from unmarshalling.
 */
package com.zalsania.netx.tools.hwconfig.model.config;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/** a pin used by a peripheral: {@code <pin id="<pin>" peripheral="<peripheral>" function="<signal>"/>} */
@XmlAccessorType(XmlAccessType.NONE)
public class IoConfig {

	/**
	 * All three attributes are required, and their field names differ from the XML names.
	 */
	@XmlAttribute(name = "id", required = true)
	private String pinId;

	@XmlAttribute(name = "peripheral", required = true)
	private String peripheralId;

	@XmlAttribute(name = "function", required = true)
	private String function;

	/**
	 * Package-private no-argument constructor for JAXB.
	 */
	IoConfig() {
	}

	/**
	 * There are no setters, so the values never change after construction.
	 */
	public IoConfig(String pinId, String peripheralId, String function) {
		this.pinId = pinId;
		this.peripheralId = peripheralId;
		this.function = function;
	}

	public String getPinId() {
		return pinId;
	}

	public String getPeripheralId() {
		return peripheralId;
	}

	public String getFunction() {
		return function;
	}
}
