/*
 * Lets the user pick a value for a flash operation condition straight in a table cell, using a
 * read-only combo that lists the condition's possible values and writes the chosen one back to the
 * row. A single editor instance serves every row. getCellEditor stores the row being edited in
 * that editor, loads the row's values into it and preselects the current value. The combo's label
 * provider and its selection listener then read that stored row. So getCellEditor must run before
 * either of them touches the edit condition.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.wfp;

import com.zalsania.netx.tools.flasher.model.wfp.FlashOperationCondition;
import com.zalsania.netx.tools.flasher.model.wfp.WfpCondition;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing Support for ComboBoxViewers; displays the value of a {@link WfpCondition.PossibleValue}
 * in the table cell (marking the default value) and manages the editor control when editing is initiated by the user.
 */
public class ConditionComboEditingSupport extends EditingSupport {
    private final TableViewer tableViewer;
    /**
     * Shared across all rows; its stored edit condition is the only link between the open combo
     * and the row it edits.
     */
    private final CustomComboBoxViewerCellEditor cellEditor;

    public ConditionComboEditingSupport(TableViewer tableViewer) {
        super(tableViewer);

        this.tableViewer = tableViewer;
        this.cellEditor = new CustomComboBoxViewerCellEditor(this.tableViewer.getTable());
        // Mouse activation opens the drop-down list at once, so a single click on the cell shows
        // the choices.
        this.cellEditor.setActivationStyle(ComboBoxViewerCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
        // ArrayContentProvider turns the value collection passed to setInput into one combo entry
        // per element.
        this.cellEditor.setContentProvider(ArrayContentProvider.getInstance());

        // The cast relies on ComboBoxViewerCellEditor building a CCombo as its control.
        CCombo comboBox = (CCombo) cellEditor.getControl();
        comboBox.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Selecting an entry applies the value and deactivates the editor at once, so a single
                // click commits the choice instead of waiting for focus loss.
                setValue(cellEditor.getEditCondition(), cellEditor.getValue());
                cellEditor.deactivate();
            }
        });

        cellEditor.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                FlashOperationCondition condition = cellEditor.getEditCondition();
                WfpCondition.PossibleValue possibleValue = (WfpCondition.PossibleValue) element;
                String text = possibleValue.getValue();

                if (text != null && !text.isEmpty()) {
                    // Compares against the default of the stored row's selected condition. For
                    // example, if "On" equals that default, the entry reads "On (Default)". Null
                    // or empty text is returned without the marker.
                    if (condition.getSelectedCondition().getDefaultValue().equals(possibleValue)) {
                        text = String.format("%s %s", text, "(Default)");
                    }
                }
                return text;
            }
        });
    }

    @Override
    protected void setValue(Object element, Object value) {
        FlashOperationCondition entry = (FlashOperationCondition) element;
        entry.setSelectedValue((WfpCondition.PossibleValue) value);
        // Passing null properties refreshes the whole row, so the Value label and its default
        // marker are redrawn.
        tableViewer.update(element, null);
    }

    @Override
    protected Object getValue(Object element) {
        FlashOperationCondition entry = (FlashOperationCondition) element;
        // EditingSupport hands this to the editor as its initial value, matching the selection set
        // in getCellEditor.
        return entry.getSelectedValue();
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        FlashOperationCondition entry = (FlashOperationCondition) element;
        StructuredSelection selection = new StructuredSelection(entry.getSelectedValue());

        // This must come before setInput, because setting the input labels the entries and getText
        // reads the edit condition.
        cellEditor.setEditCondition(entry);
        cellEditor.setInput(entry.getValues());
        cellEditor.getViewer().setSelection(selection);

        return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Only FlashOperationCondition rows are editable; any other element, including null, fails
        // instanceof and returns false.
        if (!(element instanceof FlashOperationCondition)) {
            return false;
        }
        return true;
    }

    /**
     * Extension to {@link ComboBoxViewerCellEditor}; allows to store the {@link FlashOperationCondition} context.
     */
    private class CustomComboBoxViewerCellEditor extends ComboBoxViewerCellEditor {
        /**
         * The row currently being edited; it is replaced on each getCellEditor call and is not
         * cleared on deactivate.
         */
        private FlashOperationCondition condition;

        public CustomComboBoxViewerCellEditor(Composite parent) {
            // READ_ONLY blocks typed text, so only listed possible values can be chosen.
            super(parent, SWT.READ_ONLY);
        }

        public void setEditCondition(final FlashOperationCondition condition) {
            this.condition = condition;
        }

        public FlashOperationCondition getEditCondition() {
            return this.condition;
        }

    }
}
