/*
 * Provides a wizard page for choosing the root directory of existing code, either by typing or
 * through a directory dialog. Each change runs validateExistingCodeLocation, which sets the page's
 * message and returns whether the page is complete. getProjectLocation returns the raw field text
 * for the wizard to use.
 */
package com.zalsania.netx.cdt.templates.wizards.waf;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class WafImportExistingCodePage extends WizardPage {
	
	private Text textExistingCodeLocation;

	public WafImportExistingCodePage(String pageName) {
		super(pageName);
		// The page starts incomplete because the location field is empty.
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(1, false));
		
		Group grpExistingCodeLocation = new Group(container, SWT.NONE);
		grpExistingCodeLocation.setLayout(new GridLayout(2, false));
		grpExistingCodeLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		grpExistingCodeLocation.setText("Existing Code Location");
		
		// Editable; typing and Browse both validate and update the page's completion.
		textExistingCodeLocation = new Text(grpExistingCodeLocation, SWT.BORDER);
		textExistingCodeLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textExistingCodeLocation.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Both messages are cleared first so that only the result of this validation is
				// shown.
				setErrorMessage(null);
				setMessage(null);
				setPageComplete(validateExistingCodeLocation(textExistingCodeLocation.getText()));
			}
		});
		
		Button btnBrowse = new Button(grpExistingCodeLocation, SWT.NONE);
		btnBrowse.setText("Browse...");
		btnBrowse.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setMessage("Select root directory of existing code");
				
				String selectedDir = dialog.open();
				if (selectedDir != null) {
					// setText also fires the modify listener, which clears old messages before
					// validating.
					textExistingCodeLocation.setText(selectedDir);
					setPageComplete(validateExistingCodeLocation(selectedDir));
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do.
			}
		});
	}
	
	/**
	 * Returns the text as typed, without trimming or checking; it is known to be valid only while
	 * the page is complete.
	 */
	public String getProjectLocation() {
		return textExistingCodeLocation.getText();
	}

	/**
	 * The checks run in order and the first failure decides. An empty value gives an information
	 * prompt, and a bad syntax, a non-directory or a relative path each give the same error. A
	 * missing wscript only warns and still returns true; for example, an existing absolute
	 * directory without wscript completes the page with a warning.
	 */
	private boolean validateExistingCodeLocation(String location) {
		if (location == null || location.isEmpty()) {
			setMessage("Please specify the location where the project will be created", DialogPage.INFORMATION);
			return false;
		}
		
		if (!Path.EMPTY.isValidPath(location)) {
			setErrorMessage("Not a valid directory");
			return false;
		}
		
		IPath locationPath = new Path(location);
		File locationDir = locationPath.toFile();
		
		if (!locationDir.isDirectory()) {
			setErrorMessage("Not a valid directory");
			return false;
		}
		
		// isDirectory resolves a relative path against the working directory, so an existing
		// relative directory passes the test above and is rejected here.
		if (!locationDir.isAbsolute()) {
			setErrorMessage("Not a valid directory");
			return false;
		}
		
		File wscript = new File(locationDir, "wscript");
		if (!wscript.exists()) 
			setMessage("The selected location does not contain a 'wscript' file", DialogPage.WARNING);
		
		return true;
	}

}
