/* Stand-in for CDT (org.eclipse.cdt.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.ui.newui;

import org.eclipse.swt.widgets.Composite;

/** A tab of a C/C++ property page, driven by handleTabEvent. */
public interface ICPropertyTab {
    int OK = 0;
    int APPLY = 1;
    int CANCEL = 2;
    int DEFAULTS = 3;
    int UPDATE = 4;
    int VISIBLE = 5;
    int DISPOSE = 6;

    void createControls(Composite parent, ICPropertyProvider provider);

    void handleTabEvent(int kind, Object data);

    boolean canBeVisible();
}
