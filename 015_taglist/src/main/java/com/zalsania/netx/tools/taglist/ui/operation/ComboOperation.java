package com.zalsania.netx.tools.taglist.ui.operation;

import org.apache.commons.lang3.mutable.MutableInt;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Eine Operation, um die Änderungen einer ComboBox zu realisieren.
 * 
 * 
 */
public class ComboOperation extends AbstractOperation {
    /**
     * ComboBox, um die Änderungen vorzunehmen.
     */
    private final Combo combo;
    /**
     * Selektion, die ausgewählt werden muss.
     */
    private final int newSelection;
    /**
     * Alte Selektion.
     */
    private final int oldSelection;
    /**
     * Lock, um das Event abzufangen.
     */
    private final MutableInt undoLock;

    /**
     * Erzeugt eine Änderung der ComboBox.
     * 
     * @param combo ComboBox.
     * @param newSelection neue Selektion
     * @param oldSelection
     * @param undoLock zum abfangen des Events.
     */
    public ComboOperation(final Combo combo, final int newSelection, final int oldSelection, final MutableInt undoLock) {
        // The label is the combo text at construction time, i.e. the already changed value.
        super(combo.getText());
        this.combo = combo;
        this.newSelection = newSelection;
        this.oldSelection = oldSelection;
        this.undoLock = undoLock;
    }

    @Override
    public IStatus execute(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        // Raised while the listeners run so they can skip recording a new operation for this
        // programmatic change.
        undoLock.increment();
        // select fires no selection event, hence the manual dispatch below.
        combo.select(newSelection);
        combo.setFocus();
        // Trigger Event
        Event e = new Event();
        e.widget = combo;
        for (final Listener listener : combo.getListeners(SWT.Selection)) {
            listener.handleEvent(e);
        }
        // Each increment is paired with one decrement, so nested operations restore the previous
        // count.
        undoLock.decrement();
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        // Mirrors redo with the stored old index; both indices refer to the item list as it was
        // when the operation was created.
        undoLock.increment();
        // -1 stands for no prior selection, which select ignores.
        if (oldSelection < 0) {
            combo.deselectAll();
        } else {
            combo.select(oldSelection);
        }
        combo.setFocus();
        // Trigger Event
        final Listener[] listeners = combo.getListeners(SWT.Selection);
        final Event e = new Event();
        e.widget = combo;
        for (final Listener listener : listeners) {
            listener.handleEvent(e);
        }
        undoLock.decrement();
        return Status.OK_STATUS;
    }
}
