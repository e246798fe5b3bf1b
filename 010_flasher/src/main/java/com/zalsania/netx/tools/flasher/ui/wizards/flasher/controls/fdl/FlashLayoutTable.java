/*
 * Wraps a five-column JFace table listing the flash areas carried by a detected FDL product label.
 * When the bean holds no FDLProductData (none detected, missing, or another kind), the table shows
 * ten UndefinedFlashArea placeholder rows instead. setInput can be called again to refresh the
 * rows, as the label dialog does on each label change. The cell text comes from
 * FlashLayoutTableLabelProvider, built once for the device detected at construction time. Column
 * widths are derived from the text font's average character width.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.fdl;

import com.zalsania.netx.tools.fdl.model.FDLProductData;
import com.zalsania.netx.tools.fdl.model.FlashArea;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.NetX90ParamsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.IntStream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class FlashLayoutTable extends Composite
{

	private final TableViewer tableViewer;

	public FlashLayoutTable(Composite parent, DeviceBean deviceBean, NetX90ParamsBean wizardBean, Function<TableViewer, Menu> createTableMenu)
	{
		super(parent, SWT.NONE);
		setLayout(GridLayoutFactory.fillDefaults().create());

		tableViewer = new TableViewer(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		createTableViewerColumn("Area name", computeColumnWidth(16));
		createTableViewerColumn("Area content type", computeColumnWidth(30));
		createTableViewerColumn("Flash chip", computeColumnWidth(20));
		createTableViewerColumn("Start offset", computeColumnWidth(16));
		createTableViewerColumn("Size", computeColumnWidth(16));

		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The label provider is bound to the device detected when the table is built. A later
		// change of device does not reach it.
		tableViewer.setLabelProvider(new FlashLayoutTableLabelProvider(deviceBean.getDetectedDevice()));

		// The context menu is optional, and its factory receives the viewer so menu actions can
		// read the selection.
		if (createTableMenu != null)
		{
			Menu menu = createTableMenu.apply(tableViewer);
			table.setMenu(menu);
		}

		// Fills the rows straight away, so the table is never shown empty.
		setInput(wizardBean);
	}

	public void setInput(NetX90ParamsBean wizardBean)
	{
		List<FlashArea> undefinedAreas = new ArrayList<>();
		// A new list of ten placeholder rows is built on every call, even when a product label is
		// used instead.
		IntStream.range(0, 10).forEach(i -> undefinedAreas.add(new UndefinedFlashArea()));

		tableViewer.setInput(wizardBean.getDetectedDeviceLabel() instanceof FDLProductData
				? ((FDLProductData) wizardBean.getDetectedDeviceLabel()).getFlashAreas() : undefinedAreas);
	}

	private void createTableViewerColumn(String title, int width)
	{
		TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(width);
		column.setResizable(true);
	}

	private int computeColumnWidth(int textLimit)
	{
		// The GC is created on this composite and disposed before returning. An average character
		// width of 7 px with a limit of 16 gives a 112 px column.
		GC gc = new GC(this);
		gc.setFont(JFaceResources.getTextFont());
		// The cast drops the fractional part of the average width, so 7.8 px counts as 7.
		int averageCharWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();
		int widthHint = averageCharWidth * textLimit;
		gc.dispose();
		return widthHint;
	}

}
