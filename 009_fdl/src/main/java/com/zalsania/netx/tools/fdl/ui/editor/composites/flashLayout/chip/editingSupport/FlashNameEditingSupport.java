/*
 * Lets a chips-table cell edit a chip's flash name as free text. Input is limited in the
 * constructor rather than checked on commit. Each inserted piece of text must be encodable in the
 * charset of a DataTypeString, and the editor's length limit comes from that type's byte size.
 * setValue stores the committed string unchanged and redraws the row.
 */
package com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.chip.editingSupport;

import com.zalsania.netx.cdt.shared.datatypes.DataTypeString;
import com.zalsania.netx.tools.fdl.model.FlashChip;

import java.nio.charset.CharsetEncoder;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Text;

public class FlashNameEditingSupport extends EditingSupport
{
    private final TableViewer tableViewer;
    private final TextCellEditor cellEditor;

    public FlashNameEditingSupport(TableViewer tableViewer)
    {
        super(tableViewer);

        this.tableViewer = tableViewer;
        this.cellEditor = new TextCellEditor(this.tableViewer.getTable());
        this.cellEditor.getControl().setFont(JFaceResources.getTextFont());

        // Only accept characters the flash name charset can encode, up to the field's byte size
        DataTypeString stringType = new DataTypeString(16);
        CharsetEncoder encoder = stringType.getCharset().newEncoder();
        ((Text)this.cellEditor.getControl()).addVerifyListener(e -> e.doit = encoder.canEncode(e.text));
        ((Text)this.cellEditor.getControl()).setTextLimit(stringType.getByteSize());
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        return this.cellEditor;
    }

    @Override
    protected boolean canEdit(Object element)
    {
        return true;
    }

    @Override
    protected Object getValue(Object element)
    {
        // The editor opens with the stored name even for an undefined chip, whose table cell shows
        // a dash.
        return ((FlashChip)element).getFlashName();
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        ((FlashChip)element).setFlashName((String)value);
        this.tableViewer.update(element, null);
    }
}
