/* Stand-in for CDT (org.eclipse.cdt.debug.ui): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.internal.ui.actions.breakpoints;

import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.model.ICBreakpointType;
import org.eclipse.cdt.debug.core.model.ICLineBreakpoint;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

/** Toggles a C line breakpoint of {@link #getBreakpointType()} at the selected line of a file editor. */
public class ToggleBreakpointAdapter implements IToggleBreakpointsTarget {

    protected int getBreakpointType() {
        return ICBreakpointType.REGULAR;
    }

    @Override
    public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
        if (!canToggleLineBreakpoints(part, selection)) {
            return;
        }
        IFile file = ((IFileEditorInput) ((ITextEditor) part).getEditorInput()).getFile();
        int line = ((ITextSelection) selection).getStartLine() + 1;
        String handle = file.getLocation().toOSString();
        ICLineBreakpoint b = CDIDebugModel.lineBreakpointExists(handle, file, line);
        if (b != null) {
            b.delete();
        } else {
            createLineBreakpoint(handle, file, line);
        }
    }

    protected void createLineBreakpoint(String handle, IFile file, int line) throws CoreException {
        CDIDebugModel.createLineBreakpoint(handle, file, getBreakpointType(), line, true, 0, "", true);
    }

    @Override
    public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection) {
        return part instanceof ITextEditor && ((ITextEditor) part).getEditorInput() instanceof IFileEditorInput
                && selection instanceof ITextSelection;
    }

    /**
     * CDT also toggles function breakpoints and watchpoints from C editors, but this stub does
     * nothing for either and reports both as unavailable.
     */
    @Override
    public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
    }

    @Override
    public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
        return false;
    }

    @Override
    public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) {
    }

    @Override
    public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
        return false;
    }
}
