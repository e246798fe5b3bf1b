/*
 * Renders the pin column, showing the pin's text in the JFace text font and greying out rows that
 * are not selected. When the pin already has an assigned signal it also supplies a tooltip naming
 * that signal; this matches the rows on which PinConfigTable paints its conflict icon.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.pinConfig;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class PinColumnLabelProvider extends ColumnLabelProvider
{
	@Override
	public String getText(Object element)
	{
		PinConfigTableEntry entry = (PinConfigTableEntry) element;
		return entry.getPin().toString();
	}

	@Override
	public String getToolTipText(Object element)
	{
		PinConfigTableEntry entry = (PinConfigTableEntry) element;
		// A null result means no tooltip. Tooltips appear at all only because PinConfigTable
		// enables ColumnViewerToolTipSupport for the viewer.
		if (entry.getAssignedSignal() != null)
		{
			String pin = entry.getPin().getId();
			String signal = entry.getAssignedSignal().getId();
			// Uses the ids rather than toString; for example pin id P1 with signal id S1 gives "P1
			// already assigned to S1".
			return String.format("%s already assigned to %s", pin, signal);
		}
		return null;
	}

	@Override
	public Color getForeground(Object element)
	{
		PinConfigTableEntry entry = (PinConfigTableEntry) element;
		if (!entry.isSelected())
		{
			return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		}
		// Null leaves selected rows in the table's default colour.
		return null;
	}

	@Override
	public Font getFont(Object element)
	{
		return JFaceResources.getTextFont();
	}
}
