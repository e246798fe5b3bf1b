/*
 * A single-page wizard that collects the location and an optional name of an existing collection.
 * On finish it builds a HelperBinaries for chip type NETX90, which the caller reads back through
 * getHelperBinaries.
 */
package com.zalsania.netx.tools.flasher.helperbinaries.wizards.addWizard;

import com.zalsania.netx.tools.flasher.helperbinaries.HelperBinariesValidator;
import com.zalsania.netx.tools.flasher.helperbinaries.model.ChipType;
import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;

import java.io.File;

import org.eclipse.jface.wizard.Wizard;

public class AddHelperBinariesWizard extends Wizard {

	private final AddHelperBinariesWizardBean bean;
	private final AddHelperBinariesWizardPage page;
	/**
	 * Stays null until performFinish has run.
	 */
	private HelperBinaries helperBinaries;

	public AddHelperBinariesWizard(HelperBinariesValidator validator) {
		setWindowTitle("Add Existing Collection"); //$NON-NLS-1$
		setHelpAvailable(false);
		setNeedsProgressMonitor(true);

		bean = new AddHelperBinariesWizardBean();
		page = new AddHelperBinariesWizardPage(bean, validator);
	}

	public HelperBinaries getHelperBinaries() {
		return helperBinaries;
	}

	@Override
	public boolean performFinish() {
		// A null or empty name falls back to the last path segment of the location. For example,
		// "/opt/hb/release" gives the name "release", and the bean is updated to match.
		if (bean.getName() == null || bean.getName().isEmpty()) {
			bean.setName(new File(bean.getLocation()).getName());
		}
		helperBinaries = new HelperBinaries(bean.getName(), bean.getLocation(), ChipType.NETX90);
		return true;
	}

	@Override
	public void addPages() {
		addPage(page);
	}
}
