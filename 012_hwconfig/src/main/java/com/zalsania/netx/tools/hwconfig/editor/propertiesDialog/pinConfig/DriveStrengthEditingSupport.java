/*
 * Lets the user change a row's drive strength through a read-only drop-down in the table cell.
 * Editing is allowed only for selected rows whose value is not N_A. The chosen value is written
 * back into the PinConfigTableEntry, and the row is then refreshed.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.pinConfig;

import com.zalsania.netx.cdt.shared.utils.ui.PojoPropertyLabelProvider;
import com.zalsania.netx.tools.hwconfig.model.pinning.DriveStrength;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class DriveStrengthEditingSupport extends EditingSupport
{
	private final TableViewer tableViewer;

	public DriveStrengthEditingSupport(TableViewer tableViewer)
	{
		super(tableViewer);
		this.tableViewer = tableViewer;
	}

	@Override
	protected boolean canEdit(Object element)
	{
		PinConfigTableEntry entry = (PinConfigTableEntry) element;
		// Rows holding N_A stay read-only even when selected, because N_A is not among the choices
		// the drop-down offers.
		if (entry.isSelected() && entry.getDriveStrength() != DriveStrength.N_A)
		{
			return true;
		}
		return false;
	}

	@Override
	protected CellEditor getCellEditor(Object element)
	{
		// A new editor is built for each edit, and READ_ONLY keeps the user from typing a value
		// outside the offered list.
		ComboBoxViewerCellEditor cellEditor = new ComboBoxViewerCellEditor(tableViewer.getTable(), SWT.READ_ONLY);
		cellEditor.getControl().setFont(JFaceResources.getTextFont());
		cellEditor.setLabelProvider(new PojoPropertyLabelProvider("displayName"));
		cellEditor.setContentProvider(ArrayContentProvider.getInstance());
		// Only LOW and HIGH are offered, so an edit can switch between them but can never set N_A.
		cellEditor.setInput(new DriveStrength[] { DriveStrength.LOW, DriveStrength.HIGH });
		cellEditor.setActivationStyle(ComboBoxViewerCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
		return cellEditor;
	}

	@Override
	protected Object getValue(Object element)
	{
		return ((PinConfigTableEntry) element).getDriveStrength();
	}

	@Override
	protected void setValue(Object element, Object value)
	{
		((PinConfigTableEntry) element).setDriveStrength((DriveStrength) value);
		// Passing null as properties refreshes the whole row, so text and colour are recomputed
		// from the updated entry.
		tableViewer.update(element, null);
	}
}
