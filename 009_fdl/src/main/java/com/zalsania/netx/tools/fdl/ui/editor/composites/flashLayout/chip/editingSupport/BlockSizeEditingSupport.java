/*
 * Lets a chips-table cell edit a chip's block size as a number typed into one shared text editor.
 * A verify listener vetoes any keystroke whose resulting text fails NumberUtil.validateNumber.
 * getValue seeds the editor with the decimal value. setValue parses the committed text with
 * NumberUtil.parseNumber, stores it on the chip and redraws that row.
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

public class BlockSizeEditingSupport extends EditingSupport
{
    private final TableViewer tableViewer;
    private final TextCellEditor cellEditor;

    public BlockSizeEditingSupport(TableViewer tableViewer)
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
                // Builds the text as it would read after the edit: replacing the range from start
                // 1 to end 1 of "12" with "5" gives "152", and that string is what gets validated.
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
        // Every row is editable, undefined chips included; for those the editor shows the stored
        // number even though the table cell shows a dash.
        return true;
    }

    @Override
    protected Object getValue(Object element)
    {
        return String.valueOf(((FlashChip)element).getBlockSize());
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        ((FlashChip)element).setBlockSize(NumberUtil.parseNumber((String)value));
        // Passing null properties relabels the whole row for this chip.
        this.tableViewer.update(element, null);
    }
}
