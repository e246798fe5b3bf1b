/*
 * Root object that Gson fills from the templates index JSON, holding one entry per chip type. Gson
 * sets the field directly, by reflection, and not through the setter.
 */
package com.zalsania.netx.tools.hwconfig.wizard.templates.configParser;

import com.zalsania.netx.tools.hwconfig.wizard.templates.configParser.hwConfig.HwConfigTemplateDto;

import java.util.List;

public class TemplatesConfigurationDto {

	/**
	 * Stays null if the JSON has no hwConfigTemplates key.
	 */
	private List<HwConfigTemplateDto> hwConfigTemplates;

	/**
	 * @return the templates
	 */
	public List<HwConfigTemplateDto> getHwConfigTemplates() {
		return hwConfigTemplates;
	}

	/**
	 * @param hwConfigTemplates
	 *            the templates to set
	 */
	public void setHwConfigTemplates(List<HwConfigTemplateDto> hwConfigTemplates) {
		this.hwConfigTemplates = hwConfigTemplates;
	}
}
