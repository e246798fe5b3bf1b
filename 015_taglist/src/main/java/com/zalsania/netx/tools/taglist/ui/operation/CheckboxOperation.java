package com.zalsania.netx.tools.taglist.ui.operation;

import org.apache.commons.lang3.mutable.MutableInt;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Eine Operation, um die Änderungen einer Checkbox Änderung zu realisieren.
 * 
 */
public class CheckboxOperation extends AbstractOperation {
    /**
     * Checkbox, um die Änderungen vorzunehmen.
     */
    private final Button box;
    /**
     * Lock.
     */
    private final MutableInt undoLock;

    /**
     * Erzeugt eine Änderung der Checkbox.
     * 
     * @param box Checkbox, die geändert werden soll.
     * @param undoLock Lock, der den Undo und Redo Befehl verhindern soll.
     */
    public CheckboxOperation(final Button box, final MutableInt undoLock) {
        super(box.getText());
        this.box = box;
        this.undoLock = undoLock;
    }

    @Override
    public IStatus execute(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        // Raises the counter while the listeners run so they can tell the change comes from undo
        // or redo and not record a new operation.
        undoLock.increment();
        // Toggling is its own inverse, which is why undo simply calls redo.
        box.setSelection(!box.getSelection());
        box.setFocus();
        // Trigger Event
        Event e = new Event();
        e.widget = box;
        for (final Listener listener : box.getListeners(SWT.Selection)) {
            listener.handleEvent(e);
        }
        // Not in a finally block, so an exception from a listener leaves the counter raised.
        undoLock.decrement();
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        return redo(monitor, info);
    }
}
