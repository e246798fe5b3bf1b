/*
 * Creates an FDL file in the workspace by copying a bundled template. The wizard shows the
 * template-choice page first, then the inherited file-creation page, which is set to the fdl
 * extension. On finish, it reads the chosen template, has the location page create the workspace
 * file, and then copies the template over it on a worker thread. After the copy it refreshes the
 * resource, reveals it and opens an editor. Copy and refresh failures are wrapped in
 * InvocationTargetException so that performFinish can show an error dialog.
 */
package com.zalsania.netx.tools.fdl.ui.wizard;

import com.zalsania.netx.tools.fdl.FDLPlugin;
import com.zalsania.netx.tools.fdl.ui.localization.UIMessages;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

public class DeviceLabelWizard extends BasicNewFileResourceWizard implements INewWizard {

	private static final Logger logger = Logger.getLogger(DeviceLabelWizard.class.getName());

	/**
	 * This is resolved once, when the class loads, and every wizard instance shares it.
	 */
	private static final File TEMPLATES_DIR = FDLPlugin.getDefault().getFile("/templates");
	private static final String FDL_FILE_EXTENSION = "fdl";
	private static final String DEFAULT_FDL_NAME = "flash_device_label.fdl";

	private final DeviceLabelWizardPage deviceLabelPage = new DeviceLabelWizardPage(TEMPLATES_DIR);
	private WizardNewFileCreationPage locationPage;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		setWindowTitle(UIMessages.FDL_WIZARD_WINDOW_TITLE);
		// A progress monitor is needed because performFinish runs the copy through
		// getContainer().run.
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		// The template page is added before super.addPages(), so it comes first and the inherited
		// file-creation page ends up at index 1.
		addPage(deviceLabelPage);
		super.addPages();
		if (getPages().length > 1) {
			IWizardPage page = getPages()[1];
			if (page instanceof WizardNewFileCreationPage) {
				locationPage = (WizardNewFileCreationPage) page;
				// With this extension set, the page appends ".fdl" when the user types a name
				// without it.
				locationPage.setFileExtension(FDL_FILE_EXTENSION);
				locationPage.setTitle(UIMessages.FDL_WIZARD_TITLE);
				locationPage.setDescription(UIMessages.FDL_WIZARD_FILE_PAGE_DESCRIPTION);
				locationPage.setFileName(DEFAULT_FDL_NAME);
			}
		}
	}

	@Override
	public boolean performFinish() {
		try {
			File selectedTemplateFile = deviceLabelPage.getSelectedTemplate();
			// This creates the workspace file on the UI thread before the copy. The copy then
			// overwrites that file.
			IFile destinationFile = locationPage.createNewFile();
			// The work is forked off the UI thread and cannot be cancelled. Exceptions thrown
			// inside the lambda come back here as InvocationTargetException.
			getContainer().run(true, false, (IProgressMonitor monitor) -> {
				// The copy writes through the filesystem path and so bypasses the workspace. The
				// refresh that follows makes the workspace see the new contents.
				createFDLFromTemplate(selectedTemplateFile, destinationFile.getLocation().toFile());
				refreshFile(destinationFile);
			});
			selectAndReveal(destinationFile);
			openEditor(destinationFile);
			return true;
		} catch (InvocationTargetException ex) {
			FDLPlugin.showErrorDialog(getShell(), "Error", UIMessages.FDL_WIZARD_FAILED, ex);
			return false;
		} catch (InterruptedException ex) {
			// This restores the interrupt flag that was cleared when InterruptedException was
			// caught.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	private void createFDLFromTemplate(File sourceTemplate, File destinationFile) throws InvocationTargetException {
		try {
			FileUtils.copyFile(sourceTemplate, destinationFile);
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "Failed to copy file", ex);
			// The exception is wrapped because the runnable passed to run() may only throw
			// InvocationTargetException or InterruptedException.
			throw new InvocationTargetException(ex);
		}
	}

	private void refreshFile(IFile file) throws InvocationTargetException {
		try {
			// DEPTH_ZERO refreshes only this file and none of its children.
			file.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException ex) {
			logger.log(Level.SEVERE, String.format("Failed to refresh %s", file.getFullPath()), ex);
			throw new InvocationTargetException(ex);
		}
	}

	private void openEditor(IFile file) {
		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// If there is no active window or page, no editor is opened and nothing is reported.
			if (window != null) {
				IWorkbenchPage page = window.getActivePage();
				if (page != null) {
					IDE.openEditor(page, file, true);
				}
			}
		} catch (PartInitException ex) {
			// The failure is only logged, so performFinish still returns true because the file
			// already exists.
			logger.log(Level.SEVERE, "Failed to open editor", ex);
		}
	}

}
