/*
 * Provides the single page of the old-project import wizard, where the user picks a .solproject
 * file. Browsing resets the page, then loads the Eclipse .project that lies beside the chosen
 * file. It accepts that description only if it carries the solution nature, and keeps the accepted
 * IProjectDescription for getProjectDescription. The page is complete exactly when such a
 * description is held, so the wizard's Finish depends on a successful validation.
 */
package com.zalsania.netx.cdt.templates.wizards.waf;

import com.zalsania.netx.cdt.templates.TemplatesPlugin;

import java.io.File;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ImportV1ProjectPage extends WizardPage {
	
	/**
	 * A loaded description must carry this nature id to be accepted.
	 */
	private static final String SOL_PROJECT_NATURE_ID = "com.zalsania.solutionmanager.SolutionNature";
	
	private Text textExistingCodeLocation;
	/**
	 * This field is null until a browse succeeds, and it is reset to null at the start of every
	 * browse.
	 */
	private IProjectDescription projectDescription;

	protected ImportV1ProjectPage(String pageName) {
		super(pageName);
		// The page stays incomplete until a valid .solproject has been chosen.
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
		grpExistingCodeLocation.setText("Project Name:");
		
		textExistingCodeLocation = new Text(grpExistingCodeLocation, SWT.BORDER);
		textExistingCodeLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The field is read-only and shows only the loaded project's name, so its value can change
		// only through Browse.
		textExistingCodeLocation.setEditable(false);
		
		Button btnBrowse = new Button(grpExistingCodeLocation, SWT.NONE);
		btnBrowse.setText("Browse...");
		btnBrowse.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing first means a cancelled or rejected selection leaves the page empty and
				// incomplete, rather than keeping the previous project.
				ImportV1ProjectPage.this.textExistingCodeLocation.setText("");
				ImportV1ProjectPage.this.projectDescription = null;

				FileDialog dialog = new FileDialog(getShell());
				dialog.setFilterExtensions(new String[] { ".solproject" });

				String selectedSolproject = dialog.open();
				if (selectedSolproject != null) {
					File solproj = new File(selectedSolproject);
					ImportV1ProjectPage.this.projectDescription = validateSelectedProject(solproj);
					
					if (getProjectDescription() != null)
						ImportV1ProjectPage.this.textExistingCodeLocation.setText(getProjectDescription().getName());
				}
				
				// Completion follows the held description: it is true only when validation
				// returned one.
				ImportV1ProjectPage.this.setPageComplete(getProjectDescription() != null);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do.
			}
		});
	}
	
	/**
	 * Returns the .project file in the same directory as the given file. For example,
	 * /work/app/app.solproject gives /work/app/.project; the .solproject itself is used only to
	 * find that directory.
	 */
	protected IPath getSolutionProjectFilePath(File file) {
		File projectFile = new File(file.getParentFile(), ".project");
		return new Path(projectFile.getAbsolutePath());
	}

	/**
	 * Returns null in three cases: the file does not exist (no message is set), the sibling
	 * .project lacks the required nature, or loading it throws. The last two cases also set the
	 * page's error message.
	 */
	private IProjectDescription validateSelectedProject(File file) {
		if (!file.exists()) return null;
		
		try {
			IProjectDescription projDesc = ResourcesPlugin.getWorkspace().loadProjectDescription(getSolutionProjectFilePath(file));
			if (projDesc.hasNature(SOL_PROJECT_NATURE_ID))
				return projDesc;
			else {
				setErrorMessage(".solproject was not created with netX CDT Studio 1.xx!");
				return null;
			}
		} catch (CoreException e) {
			TemplatesPlugin.getDefault().getLog().log(createError("Failed to load project description.", e));
			setErrorMessage("Failed to load project description!");
			return null;
		}
	}
	
	private static IStatus createError(String message, Exception e) {
		return new Status(IStatus.ERROR, "com.zalsania.netx.cdt.templates", message, e);
	}
	
	public IProjectDescription getProjectDescription() {
		return projectDescription;
	}
	

}
