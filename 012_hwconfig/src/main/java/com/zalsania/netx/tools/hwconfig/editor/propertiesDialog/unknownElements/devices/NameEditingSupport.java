/*
 * Lets a table column edit a device's name in place with a shared TextCellEditor shown in the text
 * font. It follows the same rule as the JEDEC id column: the name is editable only while the
 * Devices model asks to change all attributes. The edited text is stored without formatting, and
 * the row is refreshed.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices;

import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.AttributesToChange;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.Device;
import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.Devices;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class NameEditingSupport extends EditingSupport {
    private final Devices model;
    private final TableViewer viewer;
    private final TextCellEditor editor;

    public NameEditingSupport(Devices model, TableViewer viewer) {
        super(viewer);
        this.model = model;
        this.viewer = viewer;
        this.editor = new TextCellEditor(this.viewer.getTable());
        // The font is set once on the editor's own control, so it applies to every row it edits.
        this.editor.getControl().setFont(JFaceResources.getTextFont());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        if (this.model.getAttributesToChange() == AttributesToChange.ALL) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Object getValue(Object element) {
        Device device = (Device) element;
        return device.getName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        Device device = (Device) element;
        // No normalization or check is applied, so any text, including an empty one, becomes the
        // name.
        device.setName(String.valueOf(value));
        this.viewer.update(element, null);
    }
}
