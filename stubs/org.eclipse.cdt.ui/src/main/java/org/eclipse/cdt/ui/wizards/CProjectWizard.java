/* Stand-in for CDT (org.eclipse.cdt.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.ui.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.TemplateEngine;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.templateengine.IPagesAfterTemplateSelectionProvider;
import org.eclipse.cdt.ui.templateengine.IWizardDataPage;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * The C project wizard: the project's name and location and one of the templates of org.eclipse.cdt.core.templates,
 * then the pages that the template's org.eclipse.cdt.ui.templates contribution adds after the template selection.
 * Finish runs the template's processes with projectName, location (empty: in the workspace) and those pages' data in
 * the value store, then saves the build info they set.
 */
public class CProjectWizard extends BasicNewResourceWizard implements IExecutableExtension {
    private IConfigurationElement config;
    private MainPage mainPage;
    private final Map<TemplateCore, IWizardDataPage[]> pagesAfter = new HashMap<>();

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
        this.config = config;
    }

    @Override
    public void addPages() {
        setWindowTitle("New C Project");
        mainPage = new MainPage();
        addPage(mainPage);
    }

    /** The pages shown after the template, made the first time the template is chosen. */
    private IWizardDataPage[] pagesAfter(TemplateCore template) {
        if (template == null) {
            return new IWizardDataPage[0];
        }
        IWizardDataPage[] pages = pagesAfter.get(template);
        if (pages == null) {
            pages = new IWizardDataPage[0];
            for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.cdt.ui.templates")) {
                if (template.getTemplateId().equals(e.getAttribute("id")) && e.getAttribute("pagesAfterTemplateSelectionProvider") != null) {
                    try {
                        IPagesAfterTemplateSelectionProvider provider = (IPagesAfterTemplateSelectionProvider) e
                                .createExecutableExtension("pagesAfterTemplateSelectionProvider");
                        pages = provider.createAdditionalPages(this, getWorkbench(), getSelection());
                    } catch (CoreException ex) {
                        Platform.getLog(CProjectWizard.class).log(ex.getStatus());
                    }
                }
            }
            for (int i = 0; i < pages.length; i++) {
                pages[i].setWizard(this);
                pages[i].setNextPage(i + 1 < pages.length ? pages[i + 1] : null);
            }
            pagesAfter.put(template, pages);
        }
        return pages;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        IWizardDataPage[] pages = pagesAfter(mainPage.getTemplate());
        // the main page is not among them: the first follows it
        int next = Arrays.asList(pages).indexOf(page) + 1;
        return next < pages.length ? pages[next] : null;
    }

    @Override
    public boolean canFinish() {
        return mainPage.isPageComplete()
                && Arrays.stream(pagesAfter(mainPage.getTemplate())).allMatch(IWizardPage::isPageComplete);
    }

    @Override
    public boolean performFinish() {
        TemplateCore template = mainPage.getTemplate();
        Map<String, String> values = template.getValueStore();
        values.put("projectName", mainPage.getProjectName());
        values.put("location", mainPage.useDefaults() ? "" : mainPage.getLocationPath().toOSString());
        for (IWizardDataPage page : pagesAfter(template)) {
            values.putAll(page.getPageData());
        }
        IProject project = mainPage.getProjectHandle();
        try {
            getContainer().run(true, false, new WorkspaceModifyOperation() {
                @Override
                protected void execute(IProgressMonitor monitor) throws CoreException {
                    template.executeTemplateProcesses(monitor);
                    ManagedBuildManager.saveBuildInfo(project);
                }
            });
        } catch (InterruptedException e) {
            return false;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            IStatus status = cause instanceof CoreException ce ? ce.getStatus()
                    : new Status(IStatus.ERROR, "org.eclipse.cdt.ui", String.valueOf(cause.getMessage()), cause);
            ErrorDialog.openError(getShell(), getWindowTitle(), "Creating the project failed", status);
            return false;
        }
        BasicNewProjectResourceWizard.updatePerspective(config);
        selectAndReveal(project);
        return true;
    }

    @Override
    public void dispose() {
        pagesAfter.values().forEach(pages -> Arrays.stream(pages).forEach(IWizardPage::dispose));
        super.dispose();
    }

    /** The project's name and location, and the list of templates. */
    private static class MainPage extends WizardNewProjectCreationPage {
        private final TemplateCore[] templates = TemplateEngine.getDefault().getTemplates();
        private org.eclipse.swt.widgets.List list;

        MainPage() {
            super("CProjectMainPage");
            setTitle("C Project");
            setDescription("Create a C project from a project template");
        }

        @Override
        public void createControl(Composite parent) {
            super.createControl(parent);
            Composite composite = (Composite) getControl();
            new Label(composite, SWT.NONE).setText("Project templates:");
            list = new org.eclipse.swt.widgets.List(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
            list.setLayoutData(new GridData(GridData.FILL_BOTH));
            Label description = new Label(composite, SWT.WRAP);
            description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            Arrays.stream(templates).forEach(template -> list.add(template.getLabel()));
            list.addListener(SWT.Selection, e -> {
                description.setText(getTemplate() == null ? "" : getTemplate().getDescription());
                setPageComplete(validatePage());
            });
        }

        @Override
        protected boolean validatePage() {
            if (!super.validatePage()) {
                return false;
            }
            if (getTemplate() == null) {
                setMessage(templates.length == 0 ? "No project templates are installed" : "Select a project template");
                return false;
            }
            return true;
        }

        TemplateCore getTemplate() {
            return list == null || list.getSelectionIndex() < 0 ? null : templates[list.getSelectionIndex()];
        }
    }
}
