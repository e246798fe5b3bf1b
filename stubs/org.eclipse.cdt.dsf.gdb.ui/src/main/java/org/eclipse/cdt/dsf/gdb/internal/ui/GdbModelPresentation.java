/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb.ui): how the GDB debug model's sources open, plain. */
package org.eclipse.cdt.dsf.gdb.internal.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/** The default labels; a source file found for a stack frame opens in its editor (the C/C++ editor for C files). */
public class GdbModelPresentation extends LabelProvider implements IDebugModelPresentation {

    @Override
    public IEditorInput getEditorInput(Object element) {
        return element instanceof IFile ? new FileEditorInput((IFile) element) : null;
    }

    @Override
    public String getEditorId(IEditorInput input, Object element) {
        try {
            return element instanceof IFile ? IDE.getEditorDescriptor((IFile) element, true, true).getId()
                    : EditorsUI.DEFAULT_TEXT_EDITOR_ID;
        } catch (PartInitException e) {
            return EditorsUI.DEFAULT_TEXT_EDITOR_ID;
        }
    }

    @Override
    public String getText(Object element) {
        return null;
    }

    @Override
    public void setAttribute(String attribute, Object value) {
    }

    @Override
    public void computeDetail(IValue value, IValueDetailListener listener) {
        listener.detailComputed(value, "");
    }
}
