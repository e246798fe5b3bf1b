package com.zalsania.netx.tools.hwconfig.model.config;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * An assigned peripheral; the config is left out when it has neither a configuration nor
 * parameters.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class Peripheral {

	@XmlAttribute(required = true)
	private String id;

	/**
	 * May be null; no config element is then written.
	 */
	@XmlElement
	private Config config;

	/**
	 * For JAXB only.
	 */
	Peripheral() {
	}

	public Peripheral(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}
}
