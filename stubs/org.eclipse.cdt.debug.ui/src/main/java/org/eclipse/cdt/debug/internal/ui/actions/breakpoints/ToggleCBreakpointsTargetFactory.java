/* Stand-in for CDT (org.eclipse.cdt.debug.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.internal.ui.actions.breakpoints;

import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetFactory;
import org.eclipse.ui.texteditor.ITextEditor;

/** Offers the C line breakpoint target in text editors, the default target where no other is preferred. */
public class ToggleCBreakpointsTargetFactory implements IToggleBreakpointsTargetFactory {
    public static final String TOGGLE_C_BREAKPOINT_TARGET_ID = "org.eclipse.cdt.debug.ui.toggleCBreakpointTarget";

    private final String targetID;
    private final String name;
    private final String description;
    private final Supplier<IToggleBreakpointsTarget> target;

    public ToggleCBreakpointsTargetFactory() {
        this(TOGGLE_C_BREAKPOINT_TARGET_ID, "C/C++ Breakpoints", "Standard C/C++ breakpoint type", ToggleBreakpointAdapter::new);
    }

    /** A factory offering the one target {@code targetID} in text editors. */
    protected ToggleCBreakpointsTargetFactory(String targetID, String name, String description,
            Supplier<IToggleBreakpointsTarget> target) {
        this.targetID = targetID;
        this.name = name;
        this.description = description;
        this.target = target;
    }

    @Override
    public Set<String> getToggleTargets(IWorkbenchPart part, ISelection selection) {
        return part instanceof ITextEditor ? Set.of(targetID) : Set.of();
    }

    @Override
    public String getDefaultToggleTarget(IWorkbenchPart part, ISelection selection) {
        return TOGGLE_C_BREAKPOINT_TARGET_ID;
    }

    @Override
    public IToggleBreakpointsTarget createToggleTarget(String targetID) {
        return this.targetID.equals(targetID) ? target.get() : null;
    }

    @Override
    public String getToggleTargetName(String targetID) {
        return name;
    }

    @Override
    public String getToggleTargetDescription(String targetID) {
        return description;
    }
}
