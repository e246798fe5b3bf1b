package com.zalsania.netx.tools.flasher.helperbinaries.preferences.fields;

import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;

/**
 * Editing support for the Location column within the Helper Binaries Dialog table viewer.
 *
 */
public class LocationEditingSupport extends EditingSupport {

    private final CellEditor editor;

    /**
     * Constructor.
     *
     * @param viewer viewer on which this support is provided
     */
    public LocationEditingSupport(TableViewer viewer) {
        super(viewer);
        // A read-only text editor still lets the user select and copy the full location without
        // being able to change it.
        this.editor = new TextCellEditor(viewer.getTable(), SWT.READ_ONLY);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Always editable so the copy-only text editor opens; setValue ignores the result.
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        HelperBinaries helperBinaries = (HelperBinaries) element;
        return helperBinaries.getLocation();
    }

    @Override
    protected void setValue(Object element, Object value) {
        // the location is read-only
    }
}
