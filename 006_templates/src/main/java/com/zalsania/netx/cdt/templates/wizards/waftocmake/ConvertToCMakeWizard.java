/*
 * Converts the Waf project selected in the Project Explorer into a new CMake project. The
 * selection is captured when the wizard is constructed, and the name and location come from the
 * single creation page. getGenerator builds a CMakeProjectGenerator that copies the Waf sources,
 * minus the Waf build files. It registers generateCMakeBuildScripts as the post-create task, which
 * writes the CMake scripts into the new project. After finishing, the wizard switches to the C/C++
 * perspective and reveals the new project.
 */
package com.zalsania.netx.cdt.templates.wizards.waftocmake;

import com.zalsania.netx.cdt.templates.TemplatesPlugin;
import com.zalsania.netx.cdt.templates.wizards.cmake.CMakeProjectGenerator;
import com.zalsania.netx.cdt.waf4eclipse.WafPlugin;
import com.zalsania.netx.cdt.waf4eclipse.cmake.CMakeConverterException;
import com.zalsania.netx.cdt.waf4eclipse.cmake.WafToCMakeConverter;

import java.io.IOException;

import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.tools.templates.core.IGenerator;
import org.eclipse.tools.templates.ui.TemplateWizard;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * Wizard that converts an existing Waf project to CMake by generating and adding CMake related files.
 *
 */
public class ConvertToCMakeWizard extends TemplateWizard {

	/**
	 * Fixed at construction and null when the Project Explorer selection is not a project; both
	 * getGenerator and generateCMakeBuildScripts check it.
	 */
	private final IProject wafProject;
	/**
	 * Set only in getGenerator, and performFinish reads it, so getGenerator must have run before
	 * performFinish uses it.
	 */
	private CMakeProjectGenerator	generator;
	private WizardNewProjectCreationPage mainPage;

	public ConvertToCMakeWizard() {
		setWindowTitle("Convert to CMake Project");
		wafProject = getCurrentProject();
	}

	@Override
	public void addPages() {
		mainPage = new WizardNewProjectCreationPage("WizardConvertToCMakeCreationPage");
		mainPage.setTitle("Convert to CMake Project");
		mainPage.setDescription("Choose project name and location");
		addPage(mainPage);
	}

	@Override
	public boolean performFinish() {
		boolean result = super.performFinish();
		// A null project means nothing was created, so the super result is returned unchanged.
		IProject newCMakeProject	= generator.getProject();
		if (newCMakeProject == null) {
			return result;
		}
		// swtich to C/C++ perspective and select and reveal the new project
		IWorkbench workbech = PlatformUI.getWorkbench();
		try {
			workbech.showPerspective("org.eclipse.cdt.ui.CPerspective", workbech.getActiveWorkbenchWindow());
		} catch (WorkbenchException ex) {
			TemplatesPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.templates", "Could not show CDT perspetive", ex));
		}
		selectAndReveal(newCMakeProject);
		// Once a project exists, finishing reports success even if the super call returned false.
		return true;
	}

	@Override
	protected IGenerator getGenerator() {
		generator	= new CMakeProjectGenerator("templates/cmake/netX90_empty/manifest.xml", "cmake/netx90_gccarmemb.cmake");
		// getGenerator reads mainPage, so addPages must have run before it.
		generator.setProjectName(mainPage.getProjectName());
		// A location URI is passed only when the user leaves the default workspace location.
		if (!mainPage.useDefaults()) {
			generator.setLocationURI(mainPage.getLocationURI());
		}
		if (wafProject != null) {
			generator.setFromExistingCode(wafProject.getLocation().toOSString());
		}
		generator.setPostCreateTask(this::generateCMakeBuildScripts);
		// The negated filter leaves out any file named exactly build, WAF or wscript when the
		// existing sources are copied.
		NameFileFilter nameFileFilter = new NameFileFilter(new String[] { "build", "WAF", "wscript" });
		generator.setFilesFilter(new NotFileFilter(nameFileFilter));
		return generator;
	}

	private boolean generateCMakeBuildScripts(IProject newCMakeProject, IProgressMonitor monitor) {
		// Without a selected Waf project there is nothing to convert, and false is returned.
		if (wafProject == null)	return false;
		// generate CMake build scripts
		WafToCMakeConverter converter	= new WafToCMakeConverter(wafProject, newCMakeProject);
		try {
			converter.convert(monitor);
		} catch (IOException | CMakeConverterException ex) {
			openErrorDialog("Convert Error", "Failed generating CMake build scripts", ex);
			WafPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.waf4eclipse",  ex.getMessage(), ex));
			// Failures are shown, logged and mark the monitor as cancelled so the caller can see
			// the conversion stopped.
			monitor.setCanceled(true);
			return false;
		} finally {
			// Runs on both success and failure, so the monitor is always cleared and completed.
			monitor.setTaskName("");
			monitor.done();
		}
		return true;
	}

	/**
	 * Get the current project in the project explorer.
	 *
	 * @return The current project selected in the project explorer
	 */
	private static IProject getCurrentProject() {
		ISelectionService selectionService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ISelection currentSelection = selectionService.getSelection("org.eclipse.ui.navigator.ProjectExplorer");
		if (currentSelection instanceof IStructuredSelection) {
			// Only the first selected element is considered, and anything other than a project
			// yields null.
			Object selectedElement = ((IStructuredSelection) currentSelection).getFirstElement();
			if (selectedElement instanceof IProject)	return (IProject) selectedElement;
		}

		return null;
	}

	private static void openErrorDialog(final String title, final String message, final Exception ex) {

		// asyncExec queues the dialog on the display thread and returns at once, so the caller
		// does not wait for the dialog.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			IStatus status = new Status(IStatus.ERROR, "com.zalsania.netx.cdt.waf4eclipse", ex.getMessage(), ex);
			ErrorDialog.openError(shell, title, message, status);
		});
	}

}
