/*
 * Presents the first wizard page, where three radio buttons each choose one fixed template file in
 * the templates directory. Use case A is preselected. The wizard calls getSelectedTemplate on
 * finish to get the file it will copy.
 */
package com.zalsania.netx.tools.fdl.ui.wizard;

import com.zalsania.netx.tools.fdl.ui.localization.UIMessages;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class DeviceLabelWizardPage extends WizardPage {

	private final File templatesDir;

	private Button btnUseCaseA;
	private Button btnUseCaseB;
	private Button btnUseCaseC;

	protected DeviceLabelWizardPage(File templatesDir) {
		// The window-title string also serves as the page name.
		super(UIMessages.FDL_WIZARD_WINDOW_TITLE);
		setTitle(UIMessages.FDL_WIZARD_TITLE);
		setDescription(UIMessages.FDL_WIZARD_DESCRIPTION);
		this.templatesDir = templatesDir;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		// The container uses a three-column grid, and the flash-layout group below spans all three
		// columns.
		container.setLayout(GridLayoutFactory.swtDefaults().numColumns(3).margins(10, 10).create());

		Group grpFlashLayout = new Group(container, SWT.NONE);
		grpFlashLayout.setText(UIMessages.FLASH_LAYOUT_GROUP);
		grpFlashLayout.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());
		// The group has its own three-column grid, so the three radio buttons sit in one row.
		grpFlashLayout.setLayout(GridLayoutFactory.swtDefaults().extendedMargins(5, 5, 5, 5).numColumns(3).create());

		btnUseCaseA = new Button(grpFlashLayout, SWT.RADIO);
		btnUseCaseA.setText(UIMessages.USE_CASE_A_BUTTON);
		btnUseCaseA.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Preselecting A means the page starts with a template chosen.
		btnUseCaseA.setSelection(true);

		btnUseCaseB = new Button(grpFlashLayout, SWT.RADIO);
		btnUseCaseB.setText(UIMessages.USE_CASE_B_BUTTON);
		btnUseCaseB.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		btnUseCaseC = new Button(grpFlashLayout, SWT.RADIO);
		btnUseCaseC.setText(UIMessages.USE_CASE_C_BUTTON);
		btnUseCaseC.setLayoutData(GridDataFactory.fillDefaults().create());

		setControl(container);
	}

	/**
	 * This may be called only after createControl, because the buttons are created there. It
	 * builds the path without checking that the file exists.
	 */
	public File getSelectedTemplate() {
		if (btnUseCaseA.getSelection()) {
			return new File(templatesDir, "Flash Device Label - Use Case A.fdl");
		} else if (btnUseCaseB.getSelection()) {
			return new File(templatesDir, "Flash Device Label - Use Case B.fdl");
		} else if (btnUseCaseC.getSelection()) {
			return new File(templatesDir, "Flash Device Label - Use Case C.fdl");
		}
		// Null is returned when no radio button is selected.
		return null;
	}

}
