/* Stand-in for CDT (org.eclipse.cdt.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.ui.templateengine;

import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;

/** A wizard page whose entries become template values. */
public interface IWizardDataPage extends IWizardPage {
    Map<String, String> getPageData();

    void setNextPage(IWizardPage next);
}
