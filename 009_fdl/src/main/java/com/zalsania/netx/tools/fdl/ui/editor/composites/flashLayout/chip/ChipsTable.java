/*
 * Builds a labeled, editable five-column table of the flash chips held by an FDLProductData
 * object. The constructor first lays out the label and viewer. It then creates the columns, each
 * with its own editing-support object, and passes the chip list straight to the viewer through
 * ArrayContentProvider and ChipsLabelProvider. The composite also listens to each chip, redraws
 * the whole table on any change event, and drops those listeners when it is disposed.
 */
package com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.chip;

import com.zalsania.netx.cdt.shared.datatypes.Field;
import com.zalsania.netx.tools.fdl.model.FDLProductData;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.chip.editingSupport.BlockSizeEditingSupport;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.chip.editingSupport.ChipNumberEditingSupport;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.chip.editingSupport.FlashNameEditingSupport;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.chip.editingSupport.FlashSizeEditingSupport;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.chip.editingSupport.MaxEnduranceCyclesEditingSupport;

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

public class ChipsTable extends Composite implements IChangeListener
{
    private final FDLProductData deviceLabel;
    private final TableViewer tableViewer;

    public ChipsTable(Composite parent, FDLProductData deviceLabel)
    {
        super(parent, SWT.NONE);

        this.setLayout(GridLayoutFactory.swtDefaults().create());
        this.deviceLabel = deviceLabel;

        Label lblChips = new Label(this, SWT.NONE);
        lblChips.setText("Chips:");

        // MULTI allows several rows to be selected, and FULL_SELECTION highlights the whole row
        // rather than only its first cell.
        this.tableViewer = new TableViewer(this, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        Table table = this.tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        this.createColumns();
        this.tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        this.tableViewer.setLabelProvider(new ChipsLabelProvider());
        // The viewer keeps this list, and ArrayContentProvider turns it into rows again on each
        // refresh.
        this.tableViewer.setInput(this.deviceLabel.getFlashChips());

        // The table registers with each chip here, and disposing it, also with its parent, removes
        // it again from whatever the list holds at that point.
        this.deviceLabel.getFlashChips().forEach(c -> c.addChangeListener(this));
        this.addDisposeListener(e -> this.deviceLabel.getFlashChips().forEach(c -> c.removeChangeListener(this)));
    }

    private void createColumns()
    {
        // The field list from getFlashChipFields(0) must hold at least five entries, or the get
        // calls below throw IndexOutOfBoundsException.
        List<Field> chipFields = this.deviceLabel.getFlashChipFields(0);

        // Each column's title and tooltip come from the field at the same index, and its editing
        // support writes back to the matching FlashChip property.
        this.createTableViewerColumn(chipFields.get(0).getName(), chipFields.get(0).getDescription(), this.computeColumnWidth(16), new ChipNumberEditingSupport(this.tableViewer));
        this.createTableViewerColumn(chipFields.get(1).getName(), chipFields.get(1).getDescription(), this.computeColumnWidth(20), new FlashNameEditingSupport(this.tableViewer));
        this.createTableViewerColumn(chipFields.get(2).getName(), chipFields.get(2).getDescription(), this.computeColumnWidth(16), new BlockSizeEditingSupport(this.tableViewer));
        this.createTableViewerColumn(chipFields.get(3).getName(), chipFields.get(3).getDescription(), this.computeColumnWidth(16), new FlashSizeEditingSupport(this.tableViewer));
        this.createTableViewerColumn(chipFields.get(4).getName(), chipFields.get(4).getDescription(), this.computeColumnWidth(30), new MaxEnduranceCyclesEditingSupport(this.tableViewer));
    }

    private void createTableViewerColumn(String title, String tooltipText, int width, EditingSupport editingSupport)
    {
        // Each call appends a column, so the order of the calls in createColumns fixes the column
        // index that ChipsLabelProvider receives.
        final TableViewerColumn viewerColumn = new TableViewerColumn(this.tableViewer, SWT.NONE);
        viewerColumn.setEditingSupport(editingSupport);

        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setToolTipText(tooltipText);
        column.setWidth(width);
        column.setResizable(true);
        // Dragging a column changes only the display order, not the index passed to the label and
        // editing providers.
        column.setMoveable(true);
    }

    private int computeColumnWidth(int textLimit)
    {
        GC gc = new GC(this);
        gc.setFont(JFaceResources.getTextFont());
        // For example, an average width of 7 pixels and a limit of 16 give 112 pixels; the cast
        // drops any fraction of the average.
        int averageCharWidth = (int)gc.getFontMetrics().getAverageCharacterWidth();
        int widthHint = averageCharWidth * textLimit;
        // A GC holds a native graphics resource, so it is disposed before returning.
        gc.dispose();

        return widthHint;
    }

    @Override
    public void handleChange(ChangeEvent event)
    {
        // A change on any single chip refreshes every row, not just the changed one.
        this.tableViewer.refresh();
    }

    @Override
    public void dispose()
    {
        this.deviceLabel.getFlashChips().forEach(c -> c.removeChangeListener(this));
        super.dispose();
    }
}
