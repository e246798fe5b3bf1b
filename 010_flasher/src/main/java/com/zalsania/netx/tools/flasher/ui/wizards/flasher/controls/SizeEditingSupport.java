/*
 * Supplies the cell editor for a table column that shows a FlashDevice's size as readable text.
 * canEdit always returns true, so the cell opens in a read-only text editor, and setValue discards
 * whatever comes back.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls;

import com.zalsania.netx.tools.flasher.model.FlashDevice;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;

public class SizeEditingSupport extends EditingSupport
{

	private final CellEditor editor;

	public SizeEditingSupport(TableViewer viewer)
	{
		super(viewer);
		editor = new TextCellEditor(viewer.getTable(), SWT.READ_ONLY);
	}

	@Override
	protected CellEditor getCellEditor(Object element)
	{
		return editor;
	}

	@Override
	protected boolean canEdit(Object element)
	{
		return true;
	}

	@Override
	protected Object getValue(Object element)
	{
		FlashDevice flashDevice = (FlashDevice) element;
		// A size of 0 is shown as "Unknown". Any other size goes through FileUtils, so 2097152
		// bytes becomes "2 MB".
		return flashDevice.getSize() != 0 ? FileUtils.byteCountToDisplaySize(flashDevice.getSize()) : "Unknown";
	}

	@Override
	protected void setValue(Object element, Object value)
	{
		// not supported
	}

}
