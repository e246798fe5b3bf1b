/*
 * Lets a chips-table cell edit a chip's flash size in one shared text editor. getValue formats the
 * size with NumberUtil.formatHex, matching column 3 of the table. The verify listener rejects any
 * keystroke whose resulting text fails NumberUtil.validateNumber. setValue parses the committed
 * text with NumberUtil.parseNumber, stores it and redraws the row.
 */
package com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.chip.editingSupport;

import com.zalsania.netx.tools.fdl.model.FlashChip;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.NumberUtil;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

public class FlashSizeEditingSupport extends EditingSupport
{
    private final TableViewer tableViewer;
    private final TextCellEditor cellEditor;

    public FlashSizeEditingSupport(TableViewer tableViewer)
    {
        super(tableViewer);

        this.tableViewer = tableViewer;
        this.cellEditor = new TextCellEditor(this.tableViewer.getTable());
        this.cellEditor.getControl().setFont(JFaceResources.getTextFont());
        ((Text)cellEditor.getControl()).addVerifyListener(new VerifyListener()
        {
            @Override
            public void verifyText(VerifyEvent e)
            {
                String currentText = ((Text)e.widget).getText();
                // A selection is replaced as a whole: for "100" with start 0, end 3 and text "2",
                // the candidate checked is "2".
                String value = currentText.substring(0, e.start) + e.text + currentText.substring(e.end);
                e.doit = NumberUtil.validateNumber(value);
            }
        });
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element)
    {
        // Every row is editable, including chips marked undefined, whose cells in the table show a
        // dash.
        return true;
    }

    @Override
    protected Object getValue(Object element)
    {
        // Unlike the other numeric columns, the editor starts from the formatHex text, and each
        // later keystroke is validated against that text with the change applied.
        return NumberUtil.formatHex(((FlashChip)element).getFlashSize());
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        ((FlashChip)element).setFlashSize(NumberUtil.parseNumber((String)value));
        // Relabels every column of this chip's row, because the property list is null.
        this.tableViewer.update(element, null);
    }
}
