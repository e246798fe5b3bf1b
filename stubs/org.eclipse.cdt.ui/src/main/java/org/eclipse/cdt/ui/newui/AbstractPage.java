/* Stand-in for CDT (org.eclipse.cdt.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.ui.newui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * A property page showing, one per tab item, the tabs contributed to org.eclipse.cdt.ui.cPropertyTab with the page's
 * class as their parent, on the resource description its subclass gives; the page's buttons reach the tabs as tab
 * events, and the subclass keeps or drops what they set.
 */
public abstract class AbstractPage extends PropertyPage implements ICPropertyProvider {
    private final List<ICPropertyTab> tabs = new ArrayList<>();

    /** Keeps what the tabs set (OK, Apply). */
    protected abstract void save() throws CoreException;

    /** Drops what the tabs set since the last save (Cancel). */
    protected abstract void discard();

    @Override
    protected Control createContents(Composite parent) {
        TabFolder folder = new TabFolder(parent, SWT.NONE);
        // Tabs keep registry order here; CDT's page sorts them by their weight attribute.
        for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.cdt.ui.cPropertyTab")) {
            if (!getClass().getName().equals(e.getAttribute("parent"))) {
                continue;
            }
            TabItem item = new TabItem(folder, SWT.NONE);
            item.setText(e.getAttribute("name"));
            Composite composite = new Composite(folder, SWT.NONE);
            composite.setLayout(new GridLayout());
            item.setControl(composite);
            try {
                ICPropertyTab tab = (ICPropertyTab) e.createExecutableExtension("class");
                tab.createControls(composite, this);
                if (tab.canBeVisible()) {
                    tabs.add(tab);
                    tab.handleTabEvent(ICPropertyTab.UPDATE, getResDesc());
                    continue;
                }
            } catch (CoreException ex) {
                Platform.getLog(AbstractPage.class).log(ex.getStatus());
            }
            item.dispose();
            composite.dispose();
        }
        return folder;
    }

    @Override
    public boolean performOk() {
        return handAndSave(ICPropertyTab.OK);
    }

    @Override
    protected void performApply() {
        handAndSave(ICPropertyTab.APPLY);
    }

    /** Hands the tabs the event, then keeps what they set; false, said in a dialog, where that fails. */
    private boolean handAndSave(int event) {
        tabs.forEach(tab -> tab.handleTabEvent(event, getResDesc()));
        try {
            save();
            return true;
        } catch (CoreException e) {
            ErrorDialog.openError(getShell(), getTitle(), "The settings could not be saved", e.getStatus());
            return false;
        }
    }

    @Override
    public boolean performCancel() {
        tabs.forEach(tab -> tab.handleTabEvent(ICPropertyTab.CANCEL, getResDesc()));
        discard();
        return true;
    }

    @Override
    protected void performDefaults() {
        tabs.forEach(tab -> tab.handleTabEvent(ICPropertyTab.DEFAULTS, getResDesc()));
        super.performDefaults();
    }
}
