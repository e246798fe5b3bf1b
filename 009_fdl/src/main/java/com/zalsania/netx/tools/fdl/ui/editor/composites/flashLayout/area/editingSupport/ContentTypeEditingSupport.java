/*
 * Lets the user change a flash area's content type through a read-only drop-down listing every
 * FlashAreaContentType constant. The current constant comes from getValue and the chosen one goes
 * to setValue, which stores it on the area and refreshes the row. The combo is built once and
 * shared by all rows.
 */
package com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.editingSupport;

import com.zalsania.netx.tools.fdl.model.FlashArea;
import com.zalsania.netx.tools.fdl.model.FlashAreaContentType;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public class ContentTypeEditingSupport extends EditingSupport {

	private final TableViewer tableViewer;
	private final ComboBoxViewerCellEditor cellEditor;

	public ContentTypeEditingSupport(TableViewer tableViewer) {
		super(tableViewer);

		this.tableViewer = tableViewer;

		cellEditor = new ComboBoxViewerCellEditor(this.tableViewer.getTable(), SWT.READ_ONLY);
		cellEditor.setActivationStyle(ComboBoxViewerCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
		cellEditor.setContentProvider(ArrayContentProvider.getInstance());
		cellEditor.setInput(FlashAreaContentType.values());
		cellEditor.getControl().setFont(JFaceResources.getTextFont());

		// Sorting uses the label text below, so content types are listed alphabetically by name
		// rather than in enum order.
		cellEditor.getViewer().setComparator(new ViewerComparator());

		cellEditor.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				FlashAreaContentType contentType = (FlashAreaContentType) element;
				// A null entry is shown as an empty label instead of failing on getName.
				return (contentType != null) ? contentType.getName() : "";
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
		return ((FlashArea) element).getContentType();
	}

	@Override
	protected void setValue(Object element, Object value) {
		((FlashArea) element).setContentType((FlashAreaContentType) value);
		// The null property list redraws every column of the edited row.
		tableViewer.update(element, null);
	}

}
