/* Stand-in for CDT (org.eclipse.cdt.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.ui.templateengine;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/** Supplies the pages a project wizard shows after its template selection. */
public interface IPagesAfterTemplateSelectionProvider {
    IWizardDataPage[] createAdditionalPages(IWorkbenchWizard wizard, IWorkbench workbench, IStructuredSelection selection);

    IWizardDataPage[] getCreatedPages(IWorkbenchWizard wizard);
}
