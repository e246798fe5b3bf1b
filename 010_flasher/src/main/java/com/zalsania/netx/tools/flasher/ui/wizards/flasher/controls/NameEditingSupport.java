/*
 * Lets the name column open a read-only text editor showing FlashDevice.getName, so the value can
 * be selected but not changed.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls;

import com.zalsania.netx.tools.flasher.model.FlashDevice;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;

/** External flash devices name editing support. */
public class NameEditingSupport extends EditingSupport {
  private final CellEditor editor;

  public NameEditingSupport(TableViewer viewer) {
    super(viewer);
    // One editor is shared by every row; SWT.READ_ONLY blocks typing.
    editor = new TextCellEditor(viewer.getTable(), SWT.READ_ONLY);
  }

  @Override
  protected CellEditor getCellEditor(Object element) {
    return editor;
  }

  @Override
  protected boolean canEdit(Object element) {
    return true;
  }

  @Override
  protected Object getValue(Object element) {
    return ((FlashDevice) element).getName();
  }

  @Override
  protected void setValue(Object element, Object value) {
  }
}
