/*
 * Lets a table column edit a device's JEDEC id in place through one shared cell editor built on
 * JedecIdField. The viewer asks canEdit, then getValue to fill the editor. When the edit is
 * applied, setValue normalizes the typed text with JedecIdField.formatValue, stores it on the
 * Device and refreshes that row. Editing is allowed only while the Devices model asks to change
 * all attributes.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices;

import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.AttributesToChange;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.Device;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.Devices;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class JedecIdEditingSupport extends EditingSupport {
    private final Devices model;
    private final TableViewer viewer;
    /**
     * Created once in the constructor on the viewer's table and returned for every row, so
     * doSetValue refills its field each time it is activated.
     */
    private final JedecIdCellEditor cellEditor;

    public JedecIdEditingSupport(Devices model, TableViewer viewer) {
        super(viewer);
        this.model = model;
        this.viewer = viewer;
        this.cellEditor = new JedecIdCellEditor(this.viewer.getTable());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Any other AttributesToChange value makes the column read-only, so the editor is never
        // opened for it.
        if (this.model.getAttributesToChange() == AttributesToChange.ALL) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Object getValue(Object element) {
        Device device = (Device) element;
        return device.getJedecId();
    }

    @Override
    protected void setValue(Object element, Object value) {
        Device device = (Device) element;
        // The editor value is the raw field text, and formatting it here turns partial input such
        // as "1A, 5" into "0x1A,0x05,0x00" before it is stored.
        device.setJedecId(JedecIdField.formatValue((String) value));
        // Passing null as the property list makes the viewer refresh every label of the row, not
        // only this column.
        this.viewer.update(element, null);
    }

    /**
     * Cell editor whose control is a JedecIdField. It takes over Return and focus handling: Return
     * alone applies through default selection, Ctrl+Return goes through the base key handling, and
     * a focus loss closes the editor only if the focus really left.
     */
    private class JedecIdCellEditor extends CellEditor {
        private JedecIdField field;

        public JedecIdCellEditor(Composite parent) {
            super(parent);
        }

        @Override
        protected Control createControl(Composite parent) {
            this.field = new JedecIdField(parent, SWT.NONE);
            this.field.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
            this.field.setFont(JFaceResources.getTextFont());

            this.field.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    // The check runs later on the UI thread, after focus has settled, so a focus
                    // change that ends back in the field does not close the editor.
                    parent.getDisplay().asyncExec(JedecIdCellEditor.this::checkFocusLost);
                }
            });

            this.field.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    // Return in a single-line Text raises default selection, which commits the
                    // typed value.
                    handleDefaultSelection(e);
                }
            });

            this.field.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Key presses are routed to keyReleaseOccured, so Escape cancels through the
                    // base CellEditor handling while Return is filtered there.
                    keyReleaseOccured(e);
                }
            });

            this.field.addTraverseListener(
                    e -> {
                        // Vetoing these traversals stops Escape and Return from being used for
                        // traversal, such as a dialog's default button, and delivers them to the
                        // field as key events instead.
                        if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
                            e.doit = false;
                        }
                    });

            return this.field;
        }

        @Override
        protected void keyReleaseOccured(KeyEvent keyEvent) {
            if (keyEvent.character == '\r') { // Return key
                // Return key will fire a default selection
                if (getControl() == null || getControl().isDisposed()) {
                    return;
                }

                // Plain Return is left to default selection. Only Ctrl+Return reaches the base
                // handling, which applies the value and deactivates.
                if ((keyEvent.stateMask & SWT.CTRL) != 0) {
                    super.keyReleaseOccured(keyEvent);
                }
            } else {
                super.keyReleaseOccured(keyEvent);
            }
        }

        protected void handleDefaultSelection(SelectionEvent event) {
            // Applies the current text, which ends in setValue, and then closes the editor.
            fireApplyEditorValue();
            deactivate();
        }

        protected void checkFocusLost() {
            // Deactivate only if the field has not regained the focus in the meantime
            if (getControl() == null || getControl().isDisposed()) {
                return;
            }

            // After an apply or cancel the editor is no longer activated, so a late check does
            // nothing. Otherwise focusLost runs the base focus-loss behaviour, which applies the
            // value and deactivates.
            if (this.isActivated()) {
                if (!this.field.isFocusControl()) {
                    focusLost();
                }
            } else {
                return;
            }
        }

        @Override
        protected Object doGetValue() {
            return this.field.getText();
        }

        @Override
        protected void doSetFocus() {
            if (this.field != null) {
                // Selecting everything first means typing replaces the whole id instead of
                // inserting into it.
                this.field.selectAll();
                this.field.setFocus();
            }
        }

        @Override
        protected void doSetValue(Object value) {
            // Null becomes an empty text here, so the field never keeps the text of a previously
            // edited row.
            String jedecId = value == null ? "" : String.valueOf(value);
            this.field.setText(jedecId);
        }
    }
}
