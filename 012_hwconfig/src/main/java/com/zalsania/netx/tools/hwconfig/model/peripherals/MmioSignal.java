package com.zalsania.netx.tools.hwconfig.model.peripherals;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;

@XmlAccessorType(XmlAccessType.NONE)
class MmioSignal {

	/**
	 * The id must be unique across all XmlID values in the document, because JAXB resolves
	 * references by it.
	 */
	@XmlID
	@XmlAttribute
	private String				id;

	@XmlAttribute
	private String				name;

	/**
	 * Get the id of the MMIO signal.
	 * @return		The id of this instance.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get the name of the MMIO signal.
	 * @return		The name of this instance.
	 */
	public String getName() {
		return name;
	}
}
