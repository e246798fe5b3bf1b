/*
 * Offers a wizard page with three radio choices for how a new WAF project starts: from the netX 90
 * template, from existing WAF code, or empty. The wizard reads the choice through
 * getProjectCodeLocation to pick the next page and to configure the generator, so createControl
 * must have run before that call. The page never blocks progress and is marked complete from
 * construction on.
 */
package com.zalsania.netx.cdt.templates.wizards.waf;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WafNewProjectTemplateSelectionPage extends WizardPage {
	/**
	 * The three starting modes; both the wizard and the generator branch on these values.
	 */
	public enum ProjectCodeLocation {
		NEW_NEXT90_TEMPLATE,
		EXISTING_WAF_CODE,
		EMPTY_PROJECT,
	}
	
	private Button btnNewProject;
	private Button btnExistingCode;
	private Button btnEmptyProject;

	public WafNewProjectTemplateSelectionPage(String pageName) {
		super(pageName);
		// Complete from the start because the first radio is preselected, so a choice exists as
		// soon as the page shows.
		setPageComplete(true);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().create());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblDescription = new Label(composite, SWT.NONE);
		lblDescription.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		lblDescription.setText("Template options:");
		
		btnNewProject = new Button(composite, SWT.RADIO);
		btnNewProject.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		btnNewProject.setText("New netX 90 WAF project");
		// Default choice; radios sharing one composite are mutually exclusive in SWT, so selecting
		// another clears this one.
		btnNewProject.setSelection(true);
		
		btnExistingCode = new Button(composite, SWT.RADIO);
		btnExistingCode.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		btnExistingCode.setText("Existing WAF code");
		// Marks the page complete again whenever this radio is selected.
		btnExistingCode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setPageComplete(true);
			}
		});
		
		
		btnEmptyProject = new Button(composite, SWT.RADIO);
		btnEmptyProject.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		btnEmptyProject.setText("Empty project");
		btnEmptyProject.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setPageComplete(true);
			}
		});

		setControl(composite);
	}
	
	public ProjectCodeLocation getProjectCodeLocation() {
		// Checked in display order and the first selected radio wins, though SWT keeps only one of
		// them selected.
		if(btnNewProject.getSelection()) {
			return ProjectCodeLocation.NEW_NEXT90_TEMPLATE;
		} else if(btnExistingCode.getSelection()) {
			return ProjectCodeLocation.EXISTING_WAF_CODE;
		} else if(btnEmptyProject.getSelection()){
			return ProjectCodeLocation.EMPTY_PROJECT;
		} else {
			// Reached only if none of the three radios is selected.
			throw new RuntimeException("Empty project code selection.");
		}
	}

}
