/*
 * Supplies the text for the five columns of the protected flash areas table, mapping each
 * FlashArea to its name, chip, hex offset, hex size and protection level. It supplies no images
 * and keeps no listeners, since labels never change on their own.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls;

import com.zalsania.netx.tools.flasher.model.FlashArea;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class ProtectedFlashAreasLabelProvider implements ITableLabelProvider {

  @Override
  public Image getColumnImage(final Object element, final int columnIndex) {
    return null;
  }

  @Override
  public String getColumnText(final Object element, final int columnIndex) {
    FlashArea flashArea = (FlashArea) element;

    switch (columnIndex) {
    case 0:
      return flashArea.getDisplayName();
    case 1:
      return flashArea.getFlashInterface().getDisplayName();
    case 2:
      // Formats as eight upper-case hex digits, e.g. offset 4096 gives 0x00001000.
      return String.format("0x%08X", flashArea.getOffset());
    case 3:
      // A null size is shown as N/A instead of being formatted.
      return flashArea.getSize() != null ? String.format("0x%08X", flashArea.getSize()) : "N/A";
    case 4:
      return flashArea.getProtectionLevel().toString();
    }
    // Indices outside 0 to 4 yield null, giving an empty cell.
    return null;
  }

  @Override
  public boolean isLabelProperty(final Object element, final String property) {
    return false;
  }

  @Override
  public void addListener(final ILabelProviderListener listener) {

  }

  @Override
  public void dispose() {

  }

  @Override
  public void removeListener(final ILabelProviderListener listener) {

  }

}
