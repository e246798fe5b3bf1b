/*
 * Makes the protection level column editable through a read-only combo listing every
 * ProtectionLevel value. One combo editor is shared by all rows. getCellEditor refills it and
 * preselects the row's current level each time a cell is activated. setValue writes the chosen
 * level into the device by area id and then redraws only that row.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls;

import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.FlashArea;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.ProtectionLevel;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class ProtectionLevelEditingSupport extends EditingSupport {

  private final TableViewer tableViewer;
  private final Device device;
  private final ComboBoxViewerCellEditor cellEditor;

  public ProtectionLevelEditingSupport(final TableViewer tableViewer, final Device device) {
    super(tableViewer);
    this.tableViewer = tableViewer;
    this.device = device;
    this.cellEditor = new ComboBoxViewerCellEditor(this.tableViewer.getTable(), SWT.READ_ONLY);
    // The combo opens its drop-down as soon as the cell is clicked.
    cellEditor.setActivationStyle(ComboBoxViewerCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
    cellEditor.setContentProvider(ArrayContentProvider.getInstance());
  }

  @Override
  protected CellEditor getCellEditor(final Object element) {
    // Input and selection are reset on every activation because the single editor is reused across
    // rows.
    cellEditor.setInput(ProtectionLevel.values());
    cellEditor.getViewer().setSelection(new StructuredSelection(((FlashArea) element).getProtectionLevel()));
    return cellEditor;
  }

  @Override
  protected boolean canEdit(final Object element) {
    return true;
  }

  @Override
  protected Object getValue(final Object element) {
    return String.valueOf(((FlashArea) element).getProtectionLevel());
  }

  @Override
  protected void setValue(final Object element, final Object value) {
    // The cast relies on the combo returning the selected ProtectionLevel element. The change goes
    // straight to the device, so the dialog's snapshot is what allows it to be undone.
    device.setFlashAreaProtectionLevel(((FlashArea) element).getId(), (ProtectionLevel) value);
    // Updates only this row instead of refreshing the whole table.
    tableViewer.update(element, null);
  }

}
