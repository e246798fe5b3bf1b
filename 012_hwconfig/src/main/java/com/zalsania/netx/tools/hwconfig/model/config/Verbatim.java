package com.zalsania.netx.tools.hwconfig.model.config;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;

import org.w3c.dom.Element;

/** the configuration's verbatim block, written as it came from the peripheral description */
@XmlAccessorType(XmlAccessType.NONE)
public class Verbatim {

	/**
	 * Any child element is kept as DOM and written back in its order.
	 */
	@XmlAnyElement
	private Element[] elements;

	Verbatim() {
	}

	public Verbatim(Element[] elements) {
		this.elements = elements;
	}

	public Element[] getElements() {
		return elements;
	}
}
