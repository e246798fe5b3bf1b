/*
 * Lets the user assign a flash area to a chip by picking a chip number from a read-only drop-down.
 * The drop-down offers only numbers of chips in the layout that have some data filled in. The chip
 * list is held by reference and the combo entries are rebuilt from it each time editing starts, so
 * chip changes made since the last edit are picked up.
 */
package com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.editingSupport;

import com.zalsania.netx.tools.fdl.model.FlashArea;
import com.zalsania.netx.tools.fdl.model.FlashChip;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class AreaChipNumberEditingSupport extends EditingSupport {

	private final TableViewer tableViewer;
	private final ComboBoxViewerCellEditor cellEditor;

	private final List<FlashChip> chips;

	/**
	 * @param tableViewer
	 * @param chips
	 *            List of all chips in flash layout
	 */
	public AreaChipNumberEditingSupport(TableViewer tableViewer, List<FlashChip> chips) {
		super(tableViewer);

		this.tableViewer = tableViewer;
		this.chips = chips;

		cellEditor = new ComboBoxViewerCellEditor(this.tableViewer.getTable(), SWT.READ_ONLY);
		cellEditor.setActivationStyle(ComboBoxViewerCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
		cellEditor.setContentProvider(ArrayContentProvider.getInstance());
		cellEditor.getControl().setFont(JFaceResources.getTextFont());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// The choices are rebuilt on every activation so they follow the current chip list. The
		// area's current number is then preselected.
		cellEditor.setInput(getDefinedChips());
		cellEditor.getViewer().setSelection(new StructuredSelection(((FlashArea) element).getChipNumber()));

		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((FlashArea) element).getChipNumber();
	}

	@Override
	protected void setValue(Object element, Object value) {
		((FlashArea) element).setChipNumber((value != null) ? (Long) value : 0);
		tableViewer.update(element, null);
	}

	/**
	 * Collects chip numbers in list order. A chip is skipped only when its name is empty and its
	 * block size, flash size and endurance cycles are all zero or less, so any one of these set
	 * keeps it. The set collapses duplicates: chips numbered 0, 1, 1 yield [0, 1].
	 */
	private Set<Long> getDefinedChips() {
		final Set<Long> definedChips = new LinkedHashSet<Long>();
		for (FlashChip chip : chips) {
			if (chip.getFlashName().isEmpty() && chip.getBlockSize() <= 0 && chip.getFlashSize() <= 0
					&& chip.getMaxEnduranceCycles() <= 0)
				continue;
			definedChips.add(chip.getChipNumber());
		}
		return definedChips;
	}
}
