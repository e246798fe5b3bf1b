/*
 * Provides the text shown in the six columns of the flash-area table: name, content type, chip
 * number, start address, size and access type. Addresses and sizes are shown as eight-digit hex.
 * Every cell of an undefined area shows "-". All rows use the JFace text font.
 */
package com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area;

import com.zalsania.netx.tools.fdl.model.FlashArea;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.NumberUtil;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class AreasLabelProvider implements ITableLabelProvider, IFontProvider {

	private static final String UNDEFINED = "-";

	@Override
	public void addListener(ILabelProviderListener listener) {
		// not needed
	}

	@Override
	public void dispose() {
		// not needed
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means a change to a property alone never relabels a row, so the viewer
		// must be refreshed to show new values.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		// not needed
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Elements must be FlashArea instances; any other type throws ClassCastException.
		FlashArea flashArea = (FlashArea) element;
		switch (columnIndex) {
		case 0:
			if (flashArea.isUndefined())
				return UNDEFINED;
			return flashArea.getName();
		case 1:
			if (flashArea.isUndefined())
				return UNDEFINED;
			// A missing content type shows as an empty cell rather than "-", which is kept for
			// undefined areas.
			return flashArea.getContentType()!=null?flashArea.getContentType().getName():"";
		case 2:
			if (flashArea.isUndefined())
				return UNDEFINED;
			return String.valueOf(flashArea.getChipNumber());
		case 3:
			if (flashArea.isUndefined())
				return UNDEFINED;
			// For example, a start address of 4096 is shown as 0x00001000.
			return NumberUtil.formatHex(flashArea.getStartAddress());
		case 4:
			if (flashArea.isUndefined())
				return UNDEFINED;
			return NumberUtil.formatHex(flashArea.getSize());
		case 5:
			if (flashArea.isUndefined())
				return UNDEFINED;
			return flashArea.getAccessType()!=null?flashArea.getAccessType().getName():"";

		default:
			break;
		}

		// Column indexes beyond 5 also show "-".
		return UNDEFINED;
	}

	@Override
	public Font getFont(Object element) {
		return JFaceResources.getTextFont();
	}

}
