package com.zalsania.netx.tools.hwconfig.wizard.templates.configParser.hwConfig;

import com.zalsania.netx.tools.hwconfig.wizard.templates.NetX90ChipType;

import java.util.List;

/**
 * One entry per chip type, giving its selectable templates and the template used for an empty
 * configuration.
 */
public class HwConfigTemplateDto {
	/**
	 * Null when the JSON value names no constant of NetX90ChipType, so the entry never matches a
	 * lookup.
	 */
	private NetX90ChipType chipType;
	/**
	 * File name relative to the templates folder, beginning with a slash.
	 */
	private String emptyTemplate;

	private List<TemplateDto> templates;

	/**
	 * @return the chipType
	 */
	public NetX90ChipType getChipType() {
		return chipType;
	}

	/**
	 * @param chipType
	 *            the chipType to set
	 */
	public void setChipType(NetX90ChipType chipType) {
		this.chipType = chipType;
	}

	/**
	 * @return the emptyTemplate
	 */
	public String getEmptyTemplate() {
		return emptyTemplate;
	}

	/**
	 * @param emptyTemplate
	 *            the emptyTemplate to set
	 */
	public void setEmptyTemplate(String emptyTemplate) {
		this.emptyTemplate = emptyTemplate;
	}

	/**
	 * @return the templates
	 */
	public List<TemplateDto> getTemplates() {
		return templates;
	}

	/**
	 * @param templates
	 *            the templates to set
	 */
	public void setTemplates(List<TemplateDto> templates) {
		this.templates = templates;
	}
}
