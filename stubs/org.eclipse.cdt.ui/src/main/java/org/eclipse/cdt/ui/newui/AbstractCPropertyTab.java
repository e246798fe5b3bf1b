/* Stand-in for CDT (org.eclipse.cdt.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/** Base of the property tabs: a user composite and the page events mapped to perform* methods. */
public abstract class AbstractCPropertyTab implements ICPropertyTab {
    protected Composite usercomp;
    protected ICPropertyProvider page;

    @Override
    public void createControls(Composite parent, ICPropertyProvider provider) {
        page = provider;
        createControls(parent);
    }

    /**
     * Only the user composite is made, with no layout and no button area, unlike CDT's tab.
     */
    protected void createControls(Composite parent) {
        usercomp = new Composite(parent, SWT.NONE);
        usercomp.setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    public ICResourceDescription getResDesc() {
        return page == null ? null : page.getResDesc();
    }

    @Override
    public void handleTabEvent(int kind, Object data) {
        // Other kinds, such as visibility and disposal, are ignored here, while CDT's tab handles
        // them.
        switch (kind) {
        case OK:
            performOK();
            break;
        case APPLY:
            performApply((ICResourceDescription) data, getResDesc());
            break;
        case CANCEL:
            performCancel();
            break;
        case DEFAULTS:
            performDefaults();
            break;
        case UPDATE:
            updateData((ICResourceDescription) data);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean canBeVisible() {
        return true;
    }

    protected void performOK() {
    }

    protected void performCancel() {
    }

    protected abstract void performApply(ICResourceDescription src, ICResourceDescription dst);

    protected abstract void performDefaults();

    protected abstract void updateData(ICResourceDescription cfg);

    protected abstract void updateButtons();
}
