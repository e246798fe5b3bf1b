/*
 * Supplies the text, colour and font for one column of the device table, picking the Device
 * property by the name given at construction.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices;

import com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.unknownElements.devices.model.Device;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class DeviceColumnLabelProvider extends ColumnLabelProvider {

	private final String propName;

	public DeviceColumnLabelProvider(String propName) {
		this.propName = propName;
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof Device)) {
			return "";
		}
		Device device = (Device) element;
		// Unknown property names and non-Device rows show empty text.
		switch (propName) {
		case "name":
			return device.getName();
		case "jedecId":
			return device.getJedecId();
		case "statusMask":
			return device.getStatusMask();
		case "statusReadCmd":
			return device.getStatusReadCmd();
		}

		return "";
	}

	@Override
	public Color getForeground(Object element) {
		if (!(element instanceof Device)) {
			return null;
		}

		Device device = (Device) element;
		// Rows whose verify flag is off are drawn in the shadow system colour; null keeps the
		// table's default colour.
		if (!device.getVerify()) {
			return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		}
		return null;
	}

	@Override
	public Font getFont(Object element) {
		// All cells use the JFace text font, whatever the row.
		return JFaceResources.getTextFont();
	}
}
