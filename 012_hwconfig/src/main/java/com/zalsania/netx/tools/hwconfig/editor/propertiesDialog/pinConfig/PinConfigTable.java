/*
 * Builds the pin configuration table: a checkbox table viewer inside a scrolled composite, with a
 * check box column followed by pin, signal, drive strength and internal resistor columns. A
 * conflict icon is painted in the pin column for entries that already have an assigned signal. The
 * PinConfigTableEntry objects are both the viewer input and the model: check clicks and cell edits
 * write into them, and each entry's property change listener refreshes its row. Columns and
 * listeners are set up before the input is given, and the scrolled composite's content and minimum
 * size are set last, once all columns exist.
 */
package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.pinConfig;

import com.zalsania.netx.cdt.shared.controls.tabletoolbar.TableViewerCheckBoxStateProvider;
import com.zalsania.netx.cdt.shared.swt.ScrollUtil;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.wb.swt.ResourceManager;

public class PinConfigTable extends Composite
{
	private final CheckboxTableViewer tableViewer;
	private final Table table;

	public PinConfigTable(Composite parent, List<PinConfigTableEntry> pinTableEntries)
	{
		super(parent, SWT.NONE);
		setLayout(GridLayoutFactory.fillDefaults().create());

		// The table becomes the content of this scrolled composite at the end of the constructor,
		// so the outer composite provides the scroll bars.
		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		tableViewer = CheckboxTableViewer.newCheckList(sc, SWT.FULL_SELECTION);
		ColumnViewerToolTipSupport.enableFor(tableViewer);
		table = tableViewer.getTable();
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setToolTipText(""); //$NON-NLS-1$

		// Wheel events are cancelled on the table and forwarded to the scrolled composite, so the
		// wheel moves the outer scroll position instead of the table's own.
		table.addListener(SWT.MouseWheel, e -> {
			e.doit = false;
			ScrollUtil.scrollVertically(sc, e.count);
		});

		// One provider supplies both the check state (isSelected) and whether the check box is
		// enabled (isEnabled). It also serves as the label provider of the check box column below.
		TableViewerCheckBoxStateProvider pinCheckBoxStateProvider = new TableViewerCheckBoxStateProvider(tableViewer,
		        o -> ((PinConfigTableEntry) o).isSelected(), o -> ((PinConfigTableEntry) o).isEnabled());
		tableViewer.setCheckStateProvider(pinCheckBoxStateProvider);

		TableViewerColumn checkBoxColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		checkBoxColumn.getColumn().setWidth(35);
		checkBoxColumn.setLabelProvider(pinCheckBoxStateProvider);

		TableViewerColumn pinColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		pinColumn.getColumn().setWidth(130);
		pinColumn.getColumn().setText("Pin");
		pinColumn.setLabelProvider(new PinColumnLabelProvider());

		TableViewerColumn signalColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		signalColumn.getColumn().setWidth(140);
		signalColumn.getColumn().setText("Signal");
		signalColumn.setLabelProvider(new SignalColumnLabelProvider());

		TableViewerColumn driveStrengthColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		driveStrengthColumn.getColumn().setWidth(100);
		driveStrengthColumn.getColumn().setText("Drive Strength");
		driveStrengthColumn.setLabelProvider(new DriveStrengthColumnLabelProvider());
		driveStrengthColumn.setEditingSupport(new DriveStrengthEditingSupport(tableViewer));

		TableViewerColumn internalResistorColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		internalResistorColumn.getColumn().setWidth(130);
		internalResistorColumn.getColumn().setText("Internal Resistor");
		internalResistorColumn.setLabelProvider(new InternalResistorColumnLabelProvider());
		internalResistorColumn.setEditingSupport(new InternalResistorEditingSupport(tableViewer));

		// The index is looked up from the columns created above; with the check box column first,
		// the pin column is index 1.
		int pinConflictColumnIndex = Arrays.asList(table.getColumns()).indexOf(pinColumn.getColumn());
		Image pinConflictIcon = ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/pin_conflict.png"); //$NON-NLS-1$ //$NON-NLS-2$
		// The painter registers itself for MeasureItem and PaintItem on the table. It draws the
		// icon only for rows whose entry has an assigned signal, the same condition that produces
		// the pin tooltip.
		new TableColumnRightIconPainter(table, pinConflictColumnIndex, pinConflictIcon,
		        o -> ((PinConfigTableEntry) o).getAssignedSignal() != null);

		tableViewer.addCheckStateListener(e -> {
			PinConfigTableEntry entry = (PinConfigTableEntry) e.getElement();
			// Clicks on disabled entries are not stored, so the model keeps its previous selected
			// value for those rows.
			if (entry.isEnabled())
			{
				entry.setSelected(e.getChecked());
			}
		});

		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// ArrayContentProvider accepts the List directly, and each entry becomes one row in list
		// order.
		tableViewer.setInput(pinTableEntries);

		for (PinConfigTableEntry entry : pinTableEntries)
		{
			// A property change on an entry, whether made by this table or by other code,
			// refreshes that row and redraws the table, so colours and the conflict icon follow
			// the new state.
			entry.addPropertyChangeListener(e -> {
				tableViewer.update(entry, null);
				tableViewer.getTable().redraw();
			});
		}

		sc.setLayout(GridLayoutFactory.swtDefaults().create());
		sc.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setContent(table);
		// The minimum size is computed only after all columns exist, so scroll bars appear once
		// the composite is smaller than the full table.
		sc.setMinSize(table.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
}
