package com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area;

import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.tools.fdl.model.FDLProductData;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.editingSupport.AccessTypeEditingSupport;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.editingSupport.AreaChipNumberEditingSupport;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.editingSupport.ContentTypeEditingSupport;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.editingSupport.NameEditingSupport;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.editingSupport.SizeEditingSupport;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.area.editingSupport.StartAddressEditingSupport;

import java.util.List;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Shows the flash areas of the product data and refreshes on any area change.
 */
public class AreasTable extends Composite implements IChangeListener {

	private final FDLProductData deviceLabel;
	private final TableViewer tableViewer;

	public AreasTable(Composite parent, FDLProductData deviceLabel) {
		super(parent, SWT.NONE);

		this.setLayout(GridLayoutFactory.swtDefaults().create());

		this.deviceLabel = deviceLabel;

		Label lblAreas = new Label(this, SWT.NONE);
		lblAreas.setText("Areas:"); 
		
		tableViewer = new TableViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		createColumns();
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setLabelProvider(new AreasLabelProvider());
		// The viewer gets the area list once, so areas added or removed later are not shown until
		// new input is set.
		tableViewer.setInput(this.deviceLabel.getFlashAreas());
		
		// Listeners go only on the areas present now; disposing the table, also with its parent,
		// removes them from the areas present then.
		this.deviceLabel.getFlashAreas().forEach(a -> a.addChangeListener(this));
		this.addDisposeListener(e -> this.deviceLabel.getFlashAreas().forEach(a -> a.removeChangeListener(this)));
	}

	/**
	 * Creates the columns for the table.
	 */
	private void createColumns() {
		// Column titles and tooltips come from the first area's fields, so at least one area with
		// at least six fields is required.
		List<Field> areaFields = deviceLabel.getFlashAreaFields(0);

		// Column order must match the indices in AreasLabelProvider.getColumnText.
		createTableViewerColumn(areaFields.get(0).getName(), areaFields.get(0).getDescription(), computeColumnWidth(20), new NameEditingSupport(tableViewer));
		createTableViewerColumn(areaFields.get(1).getName(), areaFields.get(1).getDescription(), computeColumnWidth(40), new ContentTypeEditingSupport(tableViewer));
		createTableViewerColumn(areaFields.get(2).getName(), areaFields.get(2).getDescription(), computeColumnWidth(16), new AreaChipNumberEditingSupport(tableViewer, deviceLabel.getFlashChips()));
		createTableViewerColumn(areaFields.get(3).getName(), areaFields.get(3).getDescription(), computeColumnWidth(16), new StartAddressEditingSupport(tableViewer));
		createTableViewerColumn(areaFields.get(4).getName(), areaFields.get(4).getDescription(), computeColumnWidth(16), new SizeEditingSupport(tableViewer));
		createTableViewerColumn(areaFields.get(5).getName(), areaFields.get(5).getDescription(), computeColumnWidth(16), new AccessTypeEditingSupport(tableViewer));
	}

	
	/**
	 * This will create a new table viewer column in the table.
	 * 
	 * @param title       the title of the new column
	 * @param tooltipText the tooltip text of the new column
	 * @param bound       the width of the new column
	 * @param editSupport the edit support for the new column
	 */
	private void createTableViewerColumn(String title, String tooltipText, int bound, EditingSupport editSupport) {
		TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		viewerColumn.setEditingSupport(editSupport);
		TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setToolTipText(tooltipText);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
	}

	/**
	 * Compute the width for the table columns based on the text font.
	 * @param textLimit the number of characters the column shall show
	 * @return the width for the table column
	 */
	private int computeColumnWidth(int textLimit) {
		// Measures with the text font used by the label provider, so the widths fit the shown
		// text.
		GC gc = new GC(this);
		gc.setFont(JFaceResources.getTextFont());
		int fontCharWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();
		// No margin is added, e.g. 8 px chars and 16 characters give 128 px.
		int widthHint = fontCharWidth * textLimit;
		gc.dispose();
		return widthHint;
	}

	@Override
	public void handleChange(ChangeEvent changeEvent) {
		// A full refresh repaints every row for any single area change.
		tableViewer.refresh();
	}
	
	@Override
	public void dispose() {
		deviceLabel.getFlashAreas().forEach(a -> a.removeChangeListener(this));
		super.dispose();
	}

}
