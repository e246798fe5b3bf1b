/*
 * Presents a wizard page where one of three radio buttons picks the starting template, and maps
 * the checked button to a ProjectTemplate value. createControl builds the buttons with the first
 * one preselected, so a choice exists as soon as the page is shown. getSelectedTempalte can only
 * be used after createControl has run, because the button fields are assigned there.
 */
package com.zalsania.netx.cdt.templates.wizards.cmake;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CMakeNewProjectTemplateSelectionPage extends WizardPage {
	
	/**
	 * Has one constant per radio button; the creating wizard switches on these to pick a manifest
	 * path and a toolchain file.
	 */
	public enum ProjectTemplate { EMPTY, NETX90_COM_BLINKY, NETX90_APP_BLINKY }
	
	private Button btnEmptyProject;
	private Button btnNetX90ComBlinky;
	private Button btnNetX90AppBlinky;

	public CMakeNewProjectTemplateSelectionPage(String pageName) {
		super(pageName);
		// The page is complete from the start because createControl preselects the empty-project
		// button, so Next and Finish need no input on this page.
		setPageComplete(true);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().create());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label lblDescription = new Label(composite, SWT.NONE);
		lblDescription.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		lblDescription.setText("Template options:");
		
		btnEmptyProject = new Button(composite, SWT.RADIO);
		btnEmptyProject.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		btnEmptyProject.setText("Empty Project");
		// Radio buttons under one parent form a single group, so preselecting this one keeps
		// exactly one choice checked.
		btnEmptyProject.setSelection(true);
		
		btnNetX90ComBlinky = new Button(composite, SWT.RADIO);
		btnNetX90ComBlinky.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		btnNetX90ComBlinky.setText("netX 90 Communication Blinky");
		
		btnNetX90AppBlinky = new Button(composite, SWT.RADIO);
		btnNetX90AppBlinky.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		btnNetX90AppBlinky.setText("netX 90 Application Blinky");
		
		setControl(composite);
	}
	
	public ProjectTemplate getSelectedTempalte() {
		// Buttons are tested in this order, so the first checked one wins. When none is checked,
		// the method throws rather than falling back to a default.
		if (btnEmptyProject.getSelection()) 
			return ProjectTemplate.EMPTY;
		else if (btnNetX90AppBlinky.getSelection())
			return ProjectTemplate.NETX90_APP_BLINKY;
		else if (btnNetX90ComBlinky.getSelection())
			return ProjectTemplate.NETX90_COM_BLINKY;
		else
			throw new RuntimeException("Invalid selection.");
	}

}
