package com.zalsania.netx.tools.flasher.ui.wizards;

import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.serialization.FlasherPackage;
import com.zalsania.netx.tools.flasher.serialization.WfpControlFilePersister;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

/**
 * Wizard to create a new Writable Flasher Package Control File.
 *
 */
public class NewWfpControlFileWizard extends BasicNewFileResourceWizard {

	/**
	 * Version string written into every newly created control file; it is not read back from any
	 * existing file.
	 */
	private static final String FLASHER_PACKAGE_VERSION = "1.3.0";

	private WizardNewFileCreationPage locationPage;

	@Override
	public void addPages() {
		super.addPages();

		// The base wizard's first page is taken to be the new-file page; if it is absent or of
		// another type, no defaults are applied and locationPage stays null.
		if (getPages().length > 0) {
			IWizardPage newFileCreationPage = getPages()[0];

			if (newFileCreationPage instanceof WizardNewFileCreationPage) {
				locationPage = (WizardNewFileCreationPage) newFileCreationPage;
				locationPage.setFileExtension("xml");
				locationPage.setFileName("wfp.xml");
				locationPage.setDescription("Select file location");
				locationPage.setTitle("Writable Flasher Package Control File");
			}
		}
	}

	/**
	 * The wizard allows users to select (or type in) the name of a container
	 * resource (as well as the name of the new file resource to be created
	 * therein). The selection is used for initializing the wizard.
	 *
	 * @param workbench
	 *            the current workbench.
	 * @param currentSelection
	 *            the current object selection.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		setWindowTitle("New Writable Flasher Package Control File");
		setNeedsProgressMonitor(true);
	}

	/* (non-Javadoc)
	 * Method declared on IWizard.
	 */
	@Override
	public boolean performFinish() {
		final FlasherPackage fp = new FlasherPackage();
		fp.setHasSubDirectories(true);
		fp.setVersion(FLASHER_PACKAGE_VERSION);

		// The empty file is created in the workspace before serialization, so a failed save leaves
		// that file behind while the wizard stays open.
		IFile destinationFile = locationPage.createNewFile();

		try {
			// Runs forked and not cancelable. Checked persister exceptions are wrapped in
			// RuntimeException, which the container reports as an InvocationTargetException.
			getContainer().run(true, false, monitor -> {
				try {
					// Writes via the file-system location, so the workspace resource is not
					// refreshed by this call.
					WfpControlFilePersister.save(destinationFile.getLocation().toFile(), fp);
				} catch (final IOException | JAXBException e1) {
					throw new RuntimeException(e1);
				}
			});
		} catch (InvocationTargetException e) {
			FlashPlugin.log("Failed to create the WFP control file", e);
			return false;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so code further up the stack can still see the
			// interruption.
			Thread.currentThread().interrupt();
			return false;
		}

		final IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Without an active window the page is null and is passed on as-is; any resulting
		// PartInitException is only logged.
		IWorkbenchPage page = activeWorkbenchWindow != null ? activeWorkbenchWindow.getActivePage() : null;
		openEditor(destinationFile, page);
		return true;
	}

	/**
	 * Editor failures are logged and never fail the wizard, because the file has already been
	 * written.
	 */
	private static void openEditor(IFile file, IWorkbenchPage page) {
		try {
			IDE.openEditor(page, file, true);
		} catch (PartInitException ex) {
			FlashPlugin.log("Failed to open editor", ex);
		}
	}

}
