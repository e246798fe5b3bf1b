/*
 * Renders the drive-strength cell of a pin configuration row. The text is the entry's drive
 * strength display name, rows that are not selected are drawn in the widget shadow colour so they
 * look greyed out, and every cell uses the JFace text font.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.pinConfig;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class DriveStrengthColumnLabelProvider extends ColumnLabelProvider
{
	@Override
	public String getText(Object element)
	{
		PinConfigTableEntry entry = (PinConfigTableEntry) element;
		return entry.getDriveStrength().getDisplayName();
	}

	@Override
	public Color getForeground(Object element)
	{
		PinConfigTableEntry entry = (PinConfigTableEntry) element;
		if (!entry.isSelected())
		{
			return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		}
		// Null keeps the table's default foreground for selected rows.
		return null;
	}

	@Override
	public Font getFont(Object element)
	{
		return JFaceResources.getTextFont();
	}
}
