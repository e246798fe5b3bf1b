/*
 * Edits one hex-valued device property, statusMask or statusReadCmd, in a shared text cell editor.
 * Input is checked keystroke by keystroke, and values are parsed and reformatted as hex on both
 * read and write.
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
import org.eclipse.swt.widgets.Text;

public class HexEditingSupport extends EditingSupport {

	private final Devices model;
	private final TableViewer viewer;
	private final TextCellEditor cellEditor;
	private final String propName;

	public HexEditingSupport(Devices model, TableViewer viewer, String propName) {
		super(viewer);
		this.model = model;
		this.viewer = viewer;
		this.propName = propName;
		this.cellEditor = new TextCellEditor(this.viewer.getTable());
		this.cellEditor.getControl().setFont(JFaceResources.getTextFont());
		((Text) this.cellEditor.getControl()).addVerifyListener(event -> {
			String currentText = ((Text) event.widget).getText();
			String value = currentText.substring(0, event.start) + event.text + currentText.substring(event.end);
			event.doit = NumberUtil.validateNumber(value);
		});
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		// Cells are editable only when every attribute may change.
		if (model.getAttributesToChange() == AttributesToChange.ALL) {
			return true;
		}
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		Device device = (Device) element;

		// A property name other than the two known ones shows the formatted value of 0.
		long value = 0;
		if (propName.equals("statusMask")) {
			value = NumberUtil.parseNumber(device.getStatusMask());
		} else if (propName.equals("statusReadCmd")) {
			value = NumberUtil.parseNumber(device.getStatusReadCmd());
		}

		return NumberUtil.formatHex(value);
	}

	@Override
	protected void setValue(Object element, Object value) {
		Device device = (Device) element;

		// The entered text is parsed and stored again in hex format, so each supported property is
		// kept in one notation; other property names change nothing.
		long val = NumberUtil.parseNumber(String.valueOf(value));
		if (propName.equals("statusMask")) {
			device.setStatusMask(NumberUtil.formatHex(val));
		} else if (propName.equals("statusReadCmd")) {
			device.setStatusReadCmd(NumberUtil.formatHex(val));
		}
		viewer.update(element, null);
	}
}
