/*
 * Turns each FlashChip row of the chips table into five text cells and one font for a JFace table
 * viewer. getColumnText picks the value by column index. A chip marked undefined shows a dash in
 * every column instead of its stored values. No images, listeners or disposable resources are
 * held, so the listener, dispose and image methods do nothing.
 */
package com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.chip;

import com.zalsania.netx.tools.fdl.model.FlashChip;
import com.zalsania.netx.tools.fdl.ui.editor.composites.flashLayout.NumberUtil;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class ChipsLabelProvider implements ITableLabelProvider, IFontProvider
{
    private static final String UNDEFINED = "-";

    @Override
    public void addListener(ILabelProviderListener listener)
    {
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public boolean isLabelProperty(Object element, String property)
    {
        return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener)
    {
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex)
    {
        return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex)
    {
        // Every input element must be a FlashChip; anything else throws ClassCastException here.
        FlashChip chip = (FlashChip)element;

        switch (columnIndex)
        {
            // Indices 0 to 4 follow the order in which ChipsTable creates its columns, so the two
            // must change together.
            case 0:
                return chip.isUndefined() ? UNDEFINED : String.valueOf(chip.getChipNumber());
            case 1:
                return chip.isUndefined() ? UNDEFINED : chip.getFlashName();
            case 2:
                return chip.isUndefined() ? UNDEFINED : String.valueOf(chip.getBlockSize());
            case 3:
                return chip.isUndefined() ? UNDEFINED : NumberUtil.formatHex(chip.getFlashSize());
            case 4:
                return chip.isUndefined() ? UNDEFINED : String.valueOf(chip.getMaxEnduranceCycles());
        }

        // Reached only for a column index outside 0 to 4, since every case above returns.
        return UNDEFINED;
    }

    @Override
    public Font getFont(Object element)
    {
        // Same font as the cell editors and the width calculation in ChipsTable, so a column sized
        // for n characters fits about n characters of this text.
        return JFaceResources.getTextFont();
    }
}
