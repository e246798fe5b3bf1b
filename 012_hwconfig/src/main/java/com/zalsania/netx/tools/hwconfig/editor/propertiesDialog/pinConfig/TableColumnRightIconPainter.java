package com.zalsania.netx.tools.hwconfig.editor.propertiesDialog.pinConfig;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

/**
 * The class {@link TableColumnRightIconPainter} draws an icon into a grid or
 * table column. The icon is displayed aligned by the right border of the
 * column. It is also possible to specify an arbitrary testing method during
 * runtime to decide hide the icon for certain items (e.g. table rows) on demand.
 */
public class TableColumnRightIconPainter implements Listener
{
	private final Table table;
	private final int columnIndex;
	private final Image icon;
	private final Predicate<Object> testVisible;

	/**
	 * Shows the icon on every row of the column.
	 */
	public TableColumnRightIconPainter(Table table, int columnIndex, Image icon)
	{
		this(table, columnIndex, icon, o -> true);
	}

	public TableColumnRightIconPainter(Table table, int columnIndex, Image icon, Predicate<Object> testVisible)
	{
		this.table = table;
		this.columnIndex = columnIndex;
		this.icon = icon;
		this.testVisible = testVisible;

		// MeasureItem widens rows for the icon; PaintItem draws it over the normal cell content.
		this.table.addListener(SWT.MeasureItem, this);
		this.table.addListener(SWT.PaintItem, this);
	}

	@Override
	public void handleEvent(Event event)
	{
		if (event.index != columnIndex)
		{
			return;
		}

		// Rows failing the predicate are neither widened nor painted.
		Object element = event.item.getData();
		if (!testVisible.test(element))
		{
			return;
		}

		if (event.type == SWT.MeasureItem)
		{
			measureItem(event);
		}
		else if (event.type == SWT.PaintItem)
		{
			paintItem(event);
		}
	}

	private void measureItem(Event event)
	{
		Rectangle iconSize = icon.getBounds();
		// Adds the icon width to the cell and keeps at least one pixel above and below, so a 16x16
		// icon needs a row height of 18.
		event.width += iconSize.width;
		event.height = Math.max(event.height, iconSize.height + 2);
	}

	private void paintItem(Event event)
	{
		Rectangle iconSize = icon.getBounds();
		int columnWidth = table.getColumn(event.index).getWidth();
		// Aligns the icon to the column's right edge, for example a 130 wide column and 16 wide
		// icon put it at x offset 114.
		int offsetX = columnWidth - iconSize.width;
		// Centred vertically, clamped to zero so a row lower than the icon starts it at the top.
		int offsetY = Math.max(0, (event.height - iconSize.height) / 2);
		event.gc.drawImage(icon, event.x + offsetX, event.y + offsetY);
	}
}
