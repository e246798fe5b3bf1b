/*
 * Lets the user change a row's internal resistor setting through a read-only drop-down. Editing is
 * allowed only for selected rows whose value is not N_A. The choices are limited to the enabled
 * and disabled variants of the entry's current pull type, so an edit toggles the resistor but
 * never changes its direction. The chosen value is stored in the entry and the row is refreshed.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.pinConfig;

import com.zalsania.netx.cdt.shared.utils.ui.PojoPropertyLabelProvider;
import com.zalsania.netx.tools.hwconfig.model.pinning.InternalResistor;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class InternalResistorEditingSupport extends EditingSupport
{
	private final TableViewer tableViewer;

	public InternalResistorEditingSupport(TableViewer tableViewer)
	{
		super(tableViewer);
		this.tableViewer = tableViewer;
	}

	@Override
	protected boolean canEdit(Object element)
	{
		PinConfigTableEntry entry = (PinConfigTableEntry) element;
		// N_A rows are excluded because the drop-down only ever lists enabled or disabled variants
		// of a pull type.
		if (entry.isSelected() && entry.getInternalResistor() != InternalResistor.N_A)
		{
			return true;
		}
		return false;
	}

	@Override
	protected CellEditor getCellEditor(Object element)
	{
		ComboBoxViewerCellEditor cellEditor = new ComboBoxViewerCellEditor(tableViewer.getTable(), SWT.READ_ONLY);
		cellEditor.getControl().setFont(JFaceResources.getTextFont());
		cellEditor.setLabelProvider(new PojoPropertyLabelProvider("displayName"));
		cellEditor.setContentProvider(ArrayContentProvider.getInstance());
		// The choices depend on the entry being edited, so they are computed per edit rather than
		// fixed as for drive strength.
		cellEditor.setInput(getValues((PinConfigTableEntry) element));
		cellEditor.setActivationStyle(ComboBoxViewerCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
		return cellEditor;
	}

	/**
	 * Picks the two values that share the current value's pull type. For example, an entry whose
	 * pull type is PULL_DOWN gets PULL_DOWN_ENABLED and PULL_DOWN_DISABLED, so pull-up values
	 * cannot be chosen for it.
	 */
	private InternalResistor[] getValues(PinConfigTableEntry entry)
	{
		if (entry.getInternalResistor().getPullType() == InternalResistor.PullType.PULL_UP)
		{
			return new InternalResistor[] { InternalResistor.PULL_UP_ENABLED, InternalResistor.PULL_UP_DISABLED };
		}
		else if (entry.getInternalResistor().getPullType() == InternalResistor.PullType.PULL_DOWN)
		{
			return new InternalResistor[] { InternalResistor.PULL_DOWN_ENABLED, InternalResistor.PULL_DOWN_DISABLED };
		}
		// Any other pull type gives no list of choices.
		return null;
	}

	@Override
	protected Object getValue(Object element)
	{
		return ((PinConfigTableEntry) element).getInternalResistor();
	}

	@Override
	protected void setValue(Object element, Object value)
	{
		((PinConfigTableEntry) element).setInternalResistor((InternalResistor) value);
		// Refreshes every column of the row so the label provider shows the new resistor name.
		tableViewer.update(element, null);
	}
}
