package com.zalsania.netx.tools.hwconfig.model.peripherals;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.Collections;
import java.util.List;

/**
 * Categories nest recursively, so a tree walk must descend through getCategories at every level.
 */
@XmlAccessorType(XmlAccessType.NONE)
class PeripheralCategory {

	@XmlAttribute
	private String						name;

	@XmlElement(name = "category")
	private List<PeripheralCategory>	categories;

	/**
	 * Holds plain id strings, so nothing checks them against the peripheral list while
	 * unmarshalling.
	 */
	@XmlElement(name = "peripheral")
	private List<String>				peripheralsIds;

	/**
	 * Get name of the category.
	 * @return		The name of this peripheral category.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get all sub categories that relate to this category.
	 * @return		List of sub categories.
	 */
	public List<PeripheralCategory> getCategories() {
		// An immutable empty list replaces null, so callers can iterate but cannot add.
		if ( categories == null ) {
			return Collections.emptyList();
		}
		return categories;
	}

	/**
	 * Get all perpherial ids that relate to this category.
	 * @return		A list of perpherial ids.
	 */
	public List<String> getPeripheralsIds() {
		if ( peripheralsIds == null ) {
			return Collections.emptyList();
		}
		return peripheralsIds;
	}
}
