/*
 * Lets the user change a flash area's access type in a table column, using a read-only drop-down
 * that lists every FlashAreaAccessType constant by name. JFace drives the edit cycle. It checks
 * canEdit and takes the shared combo from getCellEditor. It seeds the combo with the area's
 * current constant from getValue. On commit it passes the chosen constant to setValue, which
 * stores it on the FlashArea and redraws the row.
 */
package com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.editingSupport;

import com.zalsania.netx.tools.fdl.model.FlashArea;
import com.zalsania.netx.tools.fdl.model.FlashAreaAccessType;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public class AccessTypeEditingSupport extends EditingSupport {

	private final TableViewer tableViewer;
	private final ComboBoxViewerCellEditor cellEditor;

	public AccessTypeEditingSupport(TableViewer tableViewer) {
		super(tableViewer);

		this.tableViewer = tableViewer;

		cellEditor = new ComboBoxViewerCellEditor(this.tableViewer.getTable(), SWT.READ_ONLY);
		cellEditor.setActivationStyle(ComboBoxViewerCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
		cellEditor.setContentProvider(ArrayContentProvider.getInstance());
		cellEditor.setInput(FlashAreaAccessType.values());
		cellEditor.getControl().setFont(JFaceResources.getTextFont());

		// The default comparator sorts entries by the text the label provider below returns, so
		// the list appears in name order rather than enum declaration order.
		cellEditor.getViewer().setComparator(new ViewerComparator());

		cellEditor.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				FlashAreaAccessType accessType = (FlashAreaAccessType) element;
				return (accessType != null) ? accessType.getName() : "";
			}
		});
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((FlashArea) element).getAccessType();
	}

	@Override
	protected void setValue(Object element, Object value) {
		((FlashArea) element).setAccessType((FlashAreaAccessType) value);
		// A null property array makes the viewer refresh every column of this row, not only the
		// access type column.
		tableViewer.update(element, null);
	}

}
