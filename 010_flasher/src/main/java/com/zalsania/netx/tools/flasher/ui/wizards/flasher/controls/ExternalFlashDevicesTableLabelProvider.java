/*
 * Supplies the column texts of a JFace table whose rows are FlashDevice objects. No column has an
 * image.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls;

import com.zalsania.netx.tools.flasher.model.FlashDevice;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Rows of the external flash devices table: type (interface), name, JEDEC ID and size.
 */
public class ExternalFlashDevicesTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// The cast requires every element of the viewer's input to be a FlashDevice.
		FlashDevice flashDevice = (FlashDevice) element;
		switch (columnIndex) {
		case 0:
			return flashDevice.getFlashInterface().getDisplayName();
		case 1:
			return flashDevice.getName();
		case 2:
			return flashDevice.getJedecId();
		case 3:
			// A size of 0 is shown as Unknown. Other sizes are rounded down to a whole unit, so
			// 0x400000 bytes shows as "4 MB".
			return flashDevice.getSize() != 0 ? FileUtils.byteCountToDisplaySize(flashDevice.getSize()) : "Unknown";
		default:
			// Any column index above 3 is left blank.
			return "";
		}
	}
}
