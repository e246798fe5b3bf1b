/*
 * Lets a chips-table cell edit a chip's maximum endurance cycles as a number in a single text
 * editor reused for every row. Keystrokes pass only if the text they would produce satisfies
 * NumberUtil.validateNumber. The editor starts from the decimal value, and the committed text goes
 * through NumberUtil.parseNumber into the chip before its row is redrawn.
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

public class MaxEnduranceCyclesEditingSupport extends EditingSupport
{
    private final TableViewer tableViewer;
    private final TextCellEditor cellEditor;

    public MaxEnduranceCyclesEditingSupport(TableViewer viewer)
    {
        super(viewer);
        this.tableViewer = viewer;

        this.cellEditor = new TextCellEditor(this.tableViewer.getTable());
        this.cellEditor.getControl().setFont(JFaceResources.getTextFont());
        ((Text)this.cellEditor.getControl()).addVerifyListener(new VerifyListener()
        {
            @Override
            public void verifyText(VerifyEvent e)
            {
                String currentText = ((Text)e.widget).getText();
                // Appending is handled the same way: for "9" with start and end both 1 and text
                // "0", the candidate is "90".
                String value = currentText.substring(0, e.start) + e.text + currentText.substring(e.end);
                e.doit = NumberUtil.validateNumber(value);
            }
        });
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        return this.cellEditor;
    }

    @Override
    protected boolean canEdit(Object element)
    {
        // No row is excluded; an undefined chip can be edited and the editor then shows its stored
        // count instead of a dash.
        return true;
    }

    @Override
    protected Object getValue(Object element)
    {
        return String.valueOf(((FlashChip)element).getMaxEnduranceCycles());
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        ((FlashChip)element).setMaxEnduranceCycles(NumberUtil.parseNumber((String)value));
        // Redraws just this chip's row, with a null property list so every column of it is
        // relabeled.
        this.tableViewer.update(element, null);
    }
}
