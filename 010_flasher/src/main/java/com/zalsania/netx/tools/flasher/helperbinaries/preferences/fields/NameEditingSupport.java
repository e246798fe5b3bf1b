package com.zalsania.netx.tools.flasher.helperbinaries.preferences.fields;

import com.zalsania.netx.tools.flasher.helperbinaries.model.HelperBinaries;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Editing support for the Name column within the Helper Binaries Dialog table viewer.
 *
 */
public class NameEditingSupport extends EditingSupport {

    /**
     * Contains invalid filename characters.
     */
    private static final String NAME_INVALID_CHARACTERS = "\\/*\"|";

    private final TableViewer viewer;
    private final CellEditor editor;
    private boolean settingValue;

    /**
     * Constructor.
     *
     * @param viewer viewer on which this support is provided
     */
    public NameEditingSupport(TableViewer viewer) {
        super(viewer);
        this.viewer = viewer;
        // Each keystroke and paste goes through verify before it reaches the text field.
        this.editor = new TextCellEditor(viewer.getTable(), SWT.NONE) {
            @Override
            protected void doSetValue(Object value) {
                settingValue = true;
                try {
                    super.doSetValue(value);
                } finally {
                    settingValue = false;
                }
            }
        };
        ((Text)editor.getControl()).addVerifyListener(this::verify);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        HelperBinaries helperBinaries = (HelperBinaries) element;
        return helperBinaries.getName();
    }

    @Override
    protected void setValue(Object element, Object value) {

        HelperBinaries helperBinaries = (HelperBinaries) element;
        String newName = (String) value;

        // The name is set only when it differs, so no change is raised when the edit left it
        // unchanged.
        if (!newName.equals(helperBinaries.getName())) {
            helperBinaries.setName((String) value);
        }
        viewer.refresh();
    }

    /**
     * Verifies the text given in the verify event.
     *
     * @param event the VerifyEvent
     */
    private void verify(VerifyEvent event) {

        // A change made while the editor fills in the current value is let through.
        if (settingValue) {
            return;
        }

        String oldName = ((Text) event.getSource()).getText();
        // The candidate text is rebuilt from the current text with the replaced range swapped,
        // e.g. "abc" with start 1, end 2 and text "x" gives "axc".
        String newName = oldName.substring(0, event.start) + event.text + oldName.substring(event.end);
        if (!NameEditingSupport.isValidName(event.text) || !NameEditingSupport.isValidName(newName)) {
            event.doit = false;
        }
    }

    private static boolean isValidName(final String name) {

        if (name == null) {
            return false;
        }

        // reserved name of the unsigned collection
        if ("-- Unsigned --".equalsIgnoreCase(name)) {
            return false;
        }

        // split("") yields one-character strings, so any single listed character makes the name
        // invalid.
        for (String c : NAME_INVALID_CHARACTERS.split("")) {
            if (name.contains(c)) {
                return false;
            }
        }
        return true;
    }
}
