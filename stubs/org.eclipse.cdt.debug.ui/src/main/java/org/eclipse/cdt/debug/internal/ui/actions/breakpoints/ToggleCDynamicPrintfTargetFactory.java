/* Stand-in for CDT (org.eclipse.cdt.debug.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.internal.ui.actions.breakpoints;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/** Offers the C dynamic printf target in text editors. */
public class ToggleCDynamicPrintfTargetFactory extends ToggleCBreakpointsTargetFactory {
    public static final String TOGGLE_C_DYNAMICPRINTF_TARGET_ID = "org.eclipse.cdt.debug.ui.toggleCDynamicPrintfTarget";

    public ToggleCDynamicPrintfTargetFactory() {
        super(TOGGLE_C_DYNAMICPRINTF_TARGET_ID, "C/C++ Dynamic Printf",
                "Dynamic printf, printing a message where the program passes the line", ToggleDynamicPrintfAdapter::new);
    }

    @Override
    public String getDefaultToggleTarget(IWorkbenchPart part, ISelection selection) {
        return null;
    }
}
