package com.zalsania.netx.tools.taglist.ui.operation;

import org.apache.commons.lang3.mutable.MutableInt;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Text;

/**
 * Eine Operation, um die Änderung eines Textes rückgängig oder wiederherzustellen.
 * 
 */
public class TextOperation extends AbstractOperation {
    /**
     * Text, der modifiziert wird.
     */
    private final Text text;
    /**
     * Neuer Wert.
     */
    private final String newValue;
    /**
     * Alter Wert.
     */
    private final String oldValue;
    /**
     * Lock für den Undo-Schieber.
     */
    private final MutableInt undoLock;

    /**
     * Erzeugt eine Text Operation.
     * 
     * @param text Text, der verändert wird.
     * @param oldValue alter Text, der beim Undo wiederhergestellt wird.
     * @param newValue neuer Text, der beim Redo wiederhergestellt wird.
     * @param undoLock Lock, um den Undo zu verhindern.
     */
    public TextOperation(final Text text, final String oldValue, final String newValue, final MutableInt undoLock) {
        // The label is taken from the widget's current text, not from the supplied values.
        super(text.getText());
        this.text = text;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.undoLock = undoLock;
    }

    @Override
    public IStatus execute(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        // Raised while setText fires modify events so listeners can skip recording a new
        // operation.
        undoLock.increment();
        // A null value is shown as an empty field rather than passed to setText.
        if (newValue != null) {
            text.setText(newValue);
        } else {
            text.setText("");
        }
        text.setFocus();
        undoLock.decrement();
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        // Same as redo with the old value; a null old value clears the field.
        undoLock.increment();
        if (oldValue != null) {
            text.setText(oldValue);
        } else {
            text.setText("");
        }
        text.setFocus();
        undoLock.decrement();
        return Status.OK_STATUS;
    }
}
