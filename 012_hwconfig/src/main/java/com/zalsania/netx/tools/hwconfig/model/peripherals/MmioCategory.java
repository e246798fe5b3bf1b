package com.zalsania.netx.tools.hwconfig.model.peripherals;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.Collections;
import java.util.List;

/**
 * Categories nest recursively: each category may hold sub categories and MMIO signal ids at any
 * depth.
 */
@XmlAccessorType(XmlAccessType.NONE)
class MmioCategory {

	@XmlAttribute
	private String						name;

	@XmlElement(name = "category")
	private List<MmioCategory>			categories;

	/**
	 * Holds plain id strings, not MmioSignal objects, so ids are not checked against the signal
	 * list while unmarshalling.
	 */
	@XmlElement(name = "mmio")
	private List<String>				mmioSignalsIds;

	/**
	 * Get name of the category.
	 * @return		The name of this MMIO category.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get all sub categories that relate to this category.
	 * @return		List of sub categories.
	 */
	public List<MmioCategory> getCategories() {
		// An empty list replaces null, so callers can iterate without checks, but it is immutable
		// and cannot be added to.
		if ( categories == null ) {
			return Collections.emptyList();
		}
		return categories;
	}

	/**
	 * Get all MMIO signal ids that relate to this category.
	 * @return		A list of MMIO signal ids.
	 */
	public List<String> getMmioSignalsIds() {
		if ( mmioSignalsIds == null ) {
			return Collections.emptyList();
		}
		return mmioSignalsIds;
	}
}
