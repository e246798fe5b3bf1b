/*
 * Drives the new CMake project wizard, which shows a name-and-location page followed by the
 * template choice page. When the template framework asks for a generator, getGenerator maps the
 * chosen template to a manifest path and a toolchain path. It builds a CMakeProjectGenerator with
 * the first page's name and location and keeps it in a field. performFinish then reads that
 * generator's project to switch to the C/C++ perspective and reveal the project.
 */
package com.zalsania.netx.cdt.templates.wizards.cmake;

import com.zalsania.netx.cdt.templates.TemplatesPlugin;
import com.zalsania.netx.cdt.templates.wizards.cmake.CMakeNewProjectTemplateSelectionPage.ProjectTemplate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.tools.templates.core.IGenerator;
import org.eclipse.tools.templates.ui.TemplateWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

@SuppressWarnings("restriction")
public class CmakeNewProjectWizard extends TemplateWizard implements IExecutableExtension {
	
	/**
	 * This field is set only by getGenerator and read by performFinish, so it must be assigned
	 * before finishing.
	 */
	private CMakeProjectGenerator generator;
	private WizardNewProjectCreationPage mainPage;
	private CMakeNewProjectTemplateSelectionPage templateSelectionPage;

	@Override
	public void addPages() {
		mainPage = new WizardNewProjectCreationPage("WizardNewProjectCreationPage");
		mainPage.setTitle("New CMake Project");
		mainPage.setDescription("Choose project name and location");
		
		addPage(mainPage);
		
		templateSelectionPage = 
				new CMakeNewProjectTemplateSelectionPage("CMakeNewProjectTemplateSelectionPage");
		
		templateSelectionPage.setTitle("Template Selection");
		templateSelectionPage.setDescription("Choose project template");
		
		addPage(templateSelectionPage);
	}
	
	@Override
	public boolean performFinish() {
		// A null project means nothing was created, so the superclass result is returned without
		// changing the perspective.
		boolean result = super.performFinish();
		
		IProject newProject = generator.getProject();
		if (newProject == null) 
			return result;
		
		IWorkbench workbech = PlatformUI.getWorkbench();
		try {
			// A failure to open the perspective is only logged; the new project is still selected
			// and revealed afterwards.
			workbech.showPerspective("org.eclipse.cdt.ui.CPerspective",
					workbech.getActiveWorkbenchWindow());
		} catch (WorkbenchException e) {
			TemplatesPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.templates", "Could not show CDT perspetive", e));
		}
		selectAndReveal(newProject);
		
		return true;
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
	}

	@Override
	protected IGenerator getGenerator() {
		ProjectTemplate selectedTempalte = templateSelectionPage.getSelectedTempalte();
		String template;
		String toolchain;
		
		// All three templates share the same toolchain file and differ only in their manifest
		// path. The default branch covers any enum constant that has no case here.
		switch (selectedTempalte) {
		case EMPTY:
			template = "templates/cmake/netX90_empty/manifest.xml";
			toolchain = "cmake/netx90_gccarmemb.cmake";
			break;
		case NETX90_COM_BLINKY:
			template = "templates/cmake/netX90_Blinky_COM/manifest.xml";
			toolchain = "cmake/netx90_gccarmemb.cmake";
			break;
		case NETX90_APP_BLINKY:
			template = "templates/cmake/netX90_Blinky_APP/manifest.xml";
			toolchain = "cmake/netx90_gccarmemb.cmake";
			break;
		default:
			throw new IllegalArgumentException("Unexpected value: " + selectedTempalte);
		}
		
		generator = new CMakeProjectGenerator(template, toolchain);
		generator.setProjectName(mainPage.getProjectName());
		
		// Only a user-chosen location is passed to the generator; when the default is kept,
		// setLocationURI is not called.
		if (!mainPage.useDefaults())
			generator.setLocationURI(mainPage.getLocationURI());
		
		return generator;
	}

}
