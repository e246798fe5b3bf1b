package com.zalsania.netx.tools.taglist.ui.operation;

import com.zalsania.netx.tools.taglist.ui.HexEditor;

import org.apache.commons.lang3.mutable.MutableInt;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Eine Operation, um die Änderung eines HexEditors rückgängig oder wiederherzustellen.
 * 
 * 
 */
public class HexOperation extends AbstractOperation {
    /**
     * Hex-Editor
     */
    private final HexEditor hex;
    /**
     * Bytes, die eingespielt werden sollen.
     */
    private final char[] newBytes;
    /**
     * Alte Bytes (Undo-Operation).
     */
    private final char[] oldBytes;
    /**
     * Lock für den Undo-Schieber.
     */
    private final MutableInt undoLock;

    /**
     * Erzeugt eine Hex Operation.
     * 
     * @param hex Hex-Editor
     * @param newBytes Bytes, die eingespielt werden sollen.
     * @param oldBytes Bytes, die beim Undo-wiederhergestellt werden sollen.
     * @param undoLock Lock, um den Undo zu verhindern.
     */
    public HexOperation(final HexEditor hex, final char[] newBytes, final char[] oldBytes, final MutableInt undoLock) {
        // The label is the hex text at construction time, the already changed content.
        super(hex.getText());
        this.hex = hex;
        this.newBytes = newBytes;
        this.oldBytes = oldBytes;
        this.undoLock = undoLock;
    }

    @Override
    public IStatus execute(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        return Status.OK_STATUS;
    }

    @Override
    public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        // copyBytesIn reformats the editor text; the raised counter tells modify listeners this
        // comes from undo or redo.
        undoLock.increment();
        // Relies on the array having no more entries than the editor buffer, since copyBytesIn
        // copies into the fixed-size buffer.
        hex.copyBytesIn(newBytes);
        hex.setFocus();
        undoLock.decrement();
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
        // The stored arrays are kept by reference, so callers must not change them after creating
        // the operation.
        undoLock.increment();
        hex.copyBytesIn(oldBytes);
        hex.setFocus();
        undoLock.decrement();
        return Status.OK_STATUS;
    }
}
