/*
 * Lets a chips-table cell edit a chip's number through one text editor created once per column.
 * Each keystroke is accepted only if the full text it would produce passes
 * NumberUtil.validateNumber. The editor opens with the decimal chip number. The committed string
 * is parsed with NumberUtil.parseNumber before it is stored, and the edited row is then redrawn.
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

public class ChipNumberEditingSupport extends EditingSupport
{
    private final TableViewer tableViewer;
    private final TextCellEditor cellEditor;

    public ChipNumberEditingSupport(TableViewer tableViewer)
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
                // Deletions are checked too: for "42" with start 0, end 1 and empty inserted text,
                // the candidate is "2".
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
        // Undefined chips can be edited as well; the editor shows their stored number, not the
        // dash seen in the table.
        return true;
    }

    @Override
    protected Object getValue(Object element)
    {
        return String.valueOf(((FlashChip)element).getChipNumber());
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        ((FlashChip)element).setChipNumber(NumberUtil.parseNumber((String)value));
        // Redraws only this chip's row; the null property list means the whole row is relabeled.
        this.tableViewer.update(element, null);
    }
}
