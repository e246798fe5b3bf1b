/* Stand-in for CDT (org.eclipse.cdt.debug.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.internal.ui.actions.breakpoints;

import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/** Toggles a C dynamic printf that prints "Hit line N of FILE" at the selected line of a file editor. */
public class ToggleDynamicPrintfAdapter extends ToggleBreakpointAdapter {

    @Override
    protected void createLineBreakpoint(String handle, IFile file, int line) throws CoreException {
        String printf = "\"Hit line " + line + " of " + file.getName() + "\\n\"";
        CDIDebugModel.createLineDynamicPrintf(handle, file, getBreakpointType(), line, true, 0, "", printf, true);
    }
}
