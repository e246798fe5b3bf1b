/* Stand-in for CDT (org.eclipse.cdt.debug.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.internal.ui.actions.breakpoints;

import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetFactory;
import org.eclipse.ui.texteditor.ITextEditor;

/** Offers the C line breakpoint target in text editors. */
public class ToggleCBreakpointsTargetFactory implements IToggleBreakpointsTargetFactory {
    public static final String TOGGLE_C_BREAKPOINT_TARGET_ID = "org.eclipse.cdt.debug.ui.toggleCBreakpointTarget";

    @Override
    public Set<String> getToggleTargets(IWorkbenchPart part, ISelection selection) {
        return part instanceof ITextEditor ? Set.of(TOGGLE_C_BREAKPOINT_TARGET_ID) : Set.of();
    }

    @Override
    public String getDefaultToggleTarget(IWorkbenchPart part, ISelection selection) {
        return null;
    }

    @Override
    public IToggleBreakpointsTarget createToggleTarget(String targetID) {
        return TOGGLE_C_BREAKPOINT_TARGET_ID.equals(targetID) ? new ToggleBreakpointAdapter() : null;
    }

    @Override
    public String getToggleTargetName(String targetID) {
        return "C/C++ Breakpoints";
    }

    @Override
    public String getToggleTargetDescription(String targetID) {
        return "Standard C/C++ breakpoint type";
    }
}
