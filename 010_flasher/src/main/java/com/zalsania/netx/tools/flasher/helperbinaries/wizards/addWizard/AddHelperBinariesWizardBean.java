/*
 * Holds the name and location entered on the add page. Each setter fires a property change with
 * the old and new values, and the page listens for it to revalidate.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.wizards.addWizard;

import com.zalsania.netx.cdt.shared.databinding.validation.ValidationBean;

public class AddHelperBinariesWizardBean extends ValidationBean {

	/**
	 * Must match the getter and setter names, because BeanProperties binds to the bean by these
	 * names.
	 */
	public static final String NAME_PROP_NAME = "name"; //$NON-NLS-1$
	public static final String LOCATION_PROP_NAME = "location"; //$NON-NLS-1$

	private String name;
	private String location;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		firePropertyChange(NAME_PROP_NAME, oldName, name);
	}

	public String getLocation() {
		return this.location;
	}

	public void setLocation(String location) {
		String oldLocation = this.location;
		this.location = location;
		firePropertyChange(LOCATION_PROP_NAME, oldLocation, location);
	}

}
