package com.zalsania.netx.tools.hwconfig.model.config;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The chosen configuration of a peripheral: its parameter values, the elements of the peripheral
 * description this model does not know (kept as DOM) and the configuration's verbatim block.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = { "parameters", "unknownElements", "verbatim" })
public class Config {

	@XmlAttribute(required = true)
	private String id;

	@XmlElement(name = "param")
	private List<ConfigParam> parameters;

	// Takes every child element not bound to param or verbatim, so such elements survive a load
	// and save as DOM.
	@XmlAnyElement
	private Element[] unknownElements;

	// Written after params and unknown elements, the order propOrder fixes.
	@XmlElement
	private Verbatim verbatim;

	// For JAXB when reading; code creates a config only with an id.
	Config() {
	}

	public Config(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Element[] getUnknownElements() {
		return unknownElements;
	}

	public void setUnknownElements(Element[] unknownElements) {
		this.unknownElements = unknownElements;
	}

	public List<ConfigParam> getParameters() {
		return parameters;
	}

	public void setParameters(List<ConfigParam> parameters) {
		this.parameters = parameters;
	}

	public Verbatim getVerbatim() {
		return verbatim;
	}

	public void setVerbatim(Verbatim verbatim) {
		this.verbatim = verbatim;
	}
}
