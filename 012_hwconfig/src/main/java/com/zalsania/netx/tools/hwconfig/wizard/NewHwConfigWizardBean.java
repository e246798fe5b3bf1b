/*
 * Observable model shared by the wizard and its template page. It holds the template toggle, the
 * available templates, the chosen template and the chip type, and it reports every change as a
 * property change event.
 */
package com.zalsania.netx.tools.hwconfig.wizard;

import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;
import com.zalsania.netx.tools.hwconfig.wizard.templates.HwConfigTemplate;
import com.zalsania.netx.tools.hwconfig.wizard.templates.NetX90ChipType;

import java.util.ArrayList;
import java.util.List;

public class NewHwConfigWizardBean extends AbstractBean {

	/**
	 * These names must match the getter and setter names, because BeanProperties bindings find
	 * properties by them and listeners compare event names against them.
	 */
	public static final String PROPERTY_ENABLE_TEMPLATES = "enableTemplates";
	public static final String PROPERTY_TEMPLATES = "templates";
	public static final String PROPERTY_SELECTED_TEMPLATE = "selectedTemplate";
	public static final String PROPERTY_HW_CONFIG_CHIP_TYPE = "hwConfigChipType";

	private boolean enableTemplates;

	private List<HwConfigTemplate> templates = new ArrayList<>();

	private HwConfigTemplate selectedTemplate;

	/**
	 * This stays null until the template page constructor sets the netX 90 default.
	 */
	private NetX90ChipType hwConfigChipType;

	public boolean getEnableTemplates() {
		return enableTemplates;
	}

	public void setEnableTemplates(boolean enableTemplates) {
		// Each setter keeps the old value before assigning it, so the change event carries both
		// the old and the new value.
		Boolean oldEnableTemplates = this.enableTemplates;
		this.enableTemplates = enableTemplates;
		firePropertyChange(PROPERTY_ENABLE_TEMPLATES, oldEnableTemplates, enableTemplates);
	}

	public List<HwConfigTemplate> getTemplates() {
		return templates;
	}

	public void setTemplates(List<HwConfigTemplate> templates) {
		List<HwConfigTemplate> oldTemplates = this.templates;
		// The whole list reference is replaced, and the page's listener answers this by clearing
		// the selection and switching templates off.
		this.templates = templates;
		firePropertyChange(PROPERTY_TEMPLATES, oldTemplates, templates);
	}

	public HwConfigTemplate getSelectedTemplate() {
		return selectedTemplate;
	}

	public void setSelectedTemplate(HwConfigTemplate selectedTemplate) {
		HwConfigTemplate oldSelectedTemplate = this.selectedTemplate;
		this.selectedTemplate = selectedTemplate;
		firePropertyChange(PROPERTY_SELECTED_TEMPLATE, oldSelectedTemplate, selectedTemplate);
	}

	public NetX90ChipType getHwConfigChipType() {
		return hwConfigChipType;
	}

	public void setHwConfigChipType(NetX90ChipType hwConfigChipType) {
		NetX90ChipType oldHwConfigChipType = this.hwConfigChipType;
		this.hwConfigChipType = hwConfigChipType;
		firePropertyChange(PROPERTY_HW_CONFIG_CHIP_TYPE, oldHwConfigChipType, hwConfigChipType);
	}
}
