/*
 * Maps one parameter of a chosen configuration to a JAXB element whose id and value attributes are
 * read into otherwise immutable fields.
 */
package com.zalsania.netx.tools.hwconfig.model.config;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/** one parameter value: {@code <param id="..." value="..."/>} */
@XmlAccessorType(XmlAccessType.NONE)
public class ConfigParam {

	/**
	 * The field names differ from the XML names, so the attribute names must stay explicit; the id
	 * is required.
	 */
	@XmlAttribute(name = "id", required = true)
	private String paramId;

	/**
	 * Optional: it stays null when the attribute is absent.
	 */
	@XmlAttribute(name = "value")
	private String paramValue;

	/**
	 * Package-private no-argument constructor for JAXB unmarshalling.
	 */
	ConfigParam() {
	}

	public ConfigParam(String paramId, String paramValue) {
		this.paramId = paramId;
		this.paramValue = paramValue;
	}

	public String getParamId() {
		return paramId;
	}

	public String getParamValue() {
		return paramValue;
	}
}
