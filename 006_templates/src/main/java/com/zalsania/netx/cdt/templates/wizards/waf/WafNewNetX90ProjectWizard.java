/*
 * Drives a four-page Eclipse wizard that creates a WAF project. The pages are a name and location
 * page, a page choosing the initial structure, a hardware configuration template page and an
 * import page for existing code. getNextPage picks the page after the structure choice, so only
 * one of the last two pages is visited, and none for an empty project. getGenerator reads all
 * pages into a WafProjectGenerator, and after super.performFinish the wizard opens the C/C++
 * perspective and reveals the created project. The hardware page records its choice in a bean that
 * getGenerator reads later.
 */
package com.zalsania.netx.cdt.templates.wizards.waf;

import com.zalsania.netx.cdt.templates.TemplatesPlugin;
import com.zalsania.netx.cdt.templates.wizards.waf.WafNewProjectTemplateSelectionPage.ProjectCodeLocation;
import com.zalsania.netx.tools.hwconfig.wizard.NewHwConfigTemplatePage;
import com.zalsania.netx.tools.hwconfig.wizard.NewHwConfigWizardBean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.tools.templates.core.IGenerator;
import org.eclipse.tools.templates.ui.TemplateWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

@SuppressWarnings("restriction")
public class WafNewNetX90ProjectWizard extends TemplateWizard implements IExecutableExtension {
	/**
	 * Assigned only in getGenerator, with a new instance each call; performFinish reads its
	 * project after the superclass finish has run.
	 */
	private WafProjectGenerator generator;
	private WizardNewProjectCreationPage mainPage;
	private WafNewProjectTemplateSelectionPage projectCodeLocationPage;
	
	private WafImportExistingCodePage importExistingCodePage;
	
	/**
	 * Filled by the hardware configuration page; getGenerator reads the selected template from it.
	 */
	private NewHwConfigWizardBean hwConfigBean;
	private NewHwConfigTemplatePage newNetX90HwcTemplatePage;
	

	
	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		super.setContainer(wizardContainer);
		setWindowTitle("WAF New Project template");
	}
	
	@Override
	public void addPages() {
		mainPage = new WizardNewProjectCreationPage("WizardNewProjectCreationPage");
		mainPage.setTitle("New WAF Project");
		mainPage.setDescription("Choose project name and location");
		addPage(mainPage);
		
		projectCodeLocationPage = new WafNewProjectTemplateSelectionPage("WafNewOrExistingCodePage");
		projectCodeLocationPage.setTitle("Project Template");
		projectCodeLocationPage.setDescription("Choose the initial project structure");
		addPage(projectCodeLocationPage);
		
		// The bean is created before the page so that the page and getGenerator share the same
		// instance.
		hwConfigBean = new NewHwConfigWizardBean();
		newNetX90HwcTemplatePage = new NewHwConfigTemplatePage(hwConfigBean);
		newNetX90HwcTemplatePage.setTitle("New Hardware Configuration");
		newNetX90HwcTemplatePage.setDescription("Select chip type and target type");
		addPage(newNetX90HwcTemplatePage);
		
		importExistingCodePage = new WafImportExistingCodePage("WafImportExistingCodePage");
		importExistingCodePage.setTitle("Import Existing Code");
		importExistingCodePage.setDescription("Create a netX CDT project from existing code in the same directory");
		addPage(importExistingCodePage);
	}
	
	@Override
	public boolean canFinish() {
		// check if any of the pages is not completed
		IWizardPage currentPage = getContainer().getCurrentPage();
		// Walks forward from the shown page through getNextPage, so only pages on the current path
		// count; with Empty project chosen the walk stops after the structure page, and the
		// unvisited import page never blocks finishing.
		while (currentPage != null) {
			if (!currentPage.isPageComplete()) {
				return false;
			}
			currentPage = currentPage.getNextPage();
		}
		return true;
	}

	@Override
	public boolean performFinish() {
		boolean result = super.performFinish();
		
		// Null means no project was created, so the perspective switch and reveal are skipped and
		// the superclass result is returned unchanged.
		IProject newProject = generator.getProject();
		if(newProject == null) {
			return result;
		}
		
		IWorkbench wb = PlatformUI.getWorkbench();
		// switch to perspective, so the user sees the generated structure
		try {
			// TODO: hard coded perspective!?
			wb.showPerspective("org.eclipse.cdt.ui.CPerspective", wb.getActiveWorkbenchWindow());
		} catch (WorkbenchException e) {
			TemplatesPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.templates",
					"Could not show CDT perspetive", e));
		}
		
		// Selects the new project in the workbench so it is visible in the perspective just
		// opened.
		selectAndReveal(newProject);
		
		return result;
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Pages are compared by identity, and the order in addPages does not decide navigation;
		// the import page was added last yet follows the structure page directly when Existing WAF
		// code is chosen.
		if (page == mainPage) {
			return projectCodeLocationPage;
		} else if (page == projectCodeLocationPage) {
			switch (projectCodeLocationPage.getProjectCodeLocation()) {
			case NEW_NEXT90_TEMPLATE:
				return newNetX90HwcTemplatePage;
			case EXISTING_WAF_CODE:
				return importExistingCodePage;
			case EMPTY_PROJECT:
				return null;
			default:
				// Only reached if a constant is added to ProjectCodeLocation without a branch
				// here.
				throw new IllegalArgumentException("Unexpected value: " + projectCodeLocationPage.getProjectCodeLocation());
			}
			
		} else {
			// The hardware and import pages both end their paths, so the wizard can finish from
			// them.
			return null;
		}
	}
	
	@Override
	protected IGenerator getGenerator() {
		
		// Every choice uses the same manifest; the generator only runs the manifest-based
		// generation in the new-template case.
		generator = new WafProjectGenerator("templates/waf/NewProject_netX90_CMSIS/manifest.xml");
		generator.setProjectName(mainPage.getProjectName());
		// A location is passed only when the user leaves the default workspace location; otherwise
		// none is set.
		if(!mainPage.useDefaults()) {
			generator.setLocationURI(mainPage.getLocationURI());
		}
		
		ProjectCodeLocation projectCodeLocation = projectCodeLocationPage.getProjectCodeLocation();
		generator.setCodeLocation(projectCodeLocation);
		if(projectCodeLocation == ProjectCodeLocation.EXISTING_WAF_CODE) {
			generator.setFromExistingCode(importExistingCodePage.getProjectLocation());
		}
		
		if (projectCodeLocation == ProjectCodeLocation.NEW_NEXT90_TEMPLATE) {
			// Without a chosen template, the page's empty template is passed instead, so the
			// generator still receives a file.
			if (hwConfigBean.getSelectedTemplate() != null) {
				generator.setHwcTemplateFile(hwConfigBean.getSelectedTemplate().getFile());
			} else {
				generator.setHwcTemplateFile(newNetX90HwcTemplatePage.getEmptyTemplate());
			}
		}
		
		return generator;
	}
	
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
			throws CoreException {
	}
}
