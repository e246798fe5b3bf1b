/*
 * A resizable JFace dialog for viewing and editing the protection level of every flash area on the
 * detected device that requires protection. At construction it snapshots each such area's level in
 * device order. The checkbox and cancel/close use that snapshot to restore levels, while the
 * table's editing support writes new levels straight into the device. On OK it derives the
 * protection-enabled flag from the current levels and runs a single static callback. It then
 * persists the levels per chip type through the static save method, which a matching load method
 * reads back.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.FlashArea;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.NetX90ParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.ProtectionLevel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ProtectedFlashAreasDialog extends Dialog {

  private static final Point MIN_DIALOG_SIZE = new Point(DPIUtil.scale(825), DPIUtil.scale(265));
  /**
   * A single static slot shared by all dialog instances; okPressed runs it unconditionally, so a
   * callback must be registered before OK is pressed.
   */
  private static Runnable okPressedCallback;

  private final NetX90ParamsBean netX90ParamsBean;
  private final DeviceBean deviceBean;
  /**
   * Snapshot of the levels as they stood at construction, keyed by area in device order. It is the
   * restore point for cancel, close and re-enabling protection.
   */
  private final Map<FlashArea, ProtectionLevel> protectedFlashAreas;
  private Button enableProtectionButton;
  private TableViewer flashAreasTableViewer;

  public ProtectedFlashAreasDialog(Shell parentShell, final NetX90ParamsBean netX90ParamsBean, final DeviceBean deviceBean) {
    super(parentShell);
    setShellStyle(getShellStyle() | SWT.RESIZE);
    this.deviceBean = deviceBean;
    this.netX90ParamsBean = netX90ParamsBean;
    this.protectedFlashAreas = deviceBean.getDetectedDevice().getFlashAreas().stream().filter(FlashArea::isProtectionRequired)
        .collect(Collectors.toMap(flashArea -> flashArea, FlashArea::getProtectionLevel, (u, v) -> u, LinkedHashMap::new));
  }

  /**
   * Shows an error dialog when a callback is already registered, but then replaces it anyway.
   */
  public static void addOkPressCallback(Runnable callback) {
    if (okPressedCallback != null) {
      FlashPlugin.showErrorDialog(FlashPlugin.getDefault().getWorkbenchShell(), "Error!",
          "Protected Flash Areas dialog: Overriding callback is not allowed.");
    }
    ProtectedFlashAreasDialog.okPressedCallback = callback;
  }

  public static void removeOkPressCallback(Runnable callback) {
    // Compares by reference, so only the exact instance that was registered can be removed.
    if (okPressedCallback != callback) {
      throw new RuntimeException("Cannot different callback instance.");
    }
    ProtectedFlashAreasDialog.okPressedCallback = null;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Protected Flash Areas");
  }

  @Override
  protected IDialogSettings getDialogBoundsSettings() {
    return getDialogSettings();
  }

  @Override
  protected Point getInitialSize() {
    // Each dimension is raised independently to the minimum. For example, 600x400 becomes 825x400
    // before DPI scaling.
    Point initialSize = super.getInitialSize();
    if (initialSize.x < MIN_DIALOG_SIZE.x) {
      initialSize.x = MIN_DIALOG_SIZE.x;
    }
    if (initialSize.y < MIN_DIALOG_SIZE.y) {
      initialSize.y = MIN_DIALOG_SIZE.y;
    }
    return initialSize;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);
    // Three columns: the label, the right-aligned checkbox that grabs spare width, and the table
    // spanning all three below.
    container.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(3).create());

    Label flashAreasLabel = new Label(container, SWT.NONE);
    flashAreasLabel.setText("Flash Areas:");

    enableProtectionButton = new Button(container, SWT.CHECK);

    enableProtectionButton.setText("Enable protection");
    enableProtectionButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).create());
    enableProtectionButton.setSelection(netX90ParamsBean.isProtectionEnabled());
    enableProtectionButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Checking restores the snapshot levels and unchecking sets every area to NONE. Either
        // way, the table is refreshed and enabled only while protection is on.
        if (enableProtectionButton.getSelection()) {
          protectedFlashAreas
              .forEach((flashArea, protectionLevel) -> deviceBean.getDetectedDevice().setFlashAreaProtectionLevel(flashArea.getId(), protectionLevel));
        } else {
          protectedFlashAreas.forEach((flashArea, protectionLevel) -> deviceBean.getDetectedDevice()
              .setFlashAreaProtectionLevel(flashArea.getId(), ProtectionLevel.NONE));
        }
        flashAreasTableViewer.refresh();
        flashAreasTableViewer.getTable().setEnabled(enableProtectionButton.getSelection());
      }
    });

    flashAreasTableViewer = new TableViewer(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
    final Table table = flashAreasTableViewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    table.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, true).create());

    // Widths are given in characters of the text font. The five columns must match the indices
    // handled by ProtectedFlashAreasLabelProvider.getColumnText.
    createTableViewerColumn("Area name", computeColumnWidth(32));
    createTableViewerColumn("Flash chip", computeColumnWidth(22));
    createTableViewerColumn("Start offset", computeColumnWidth(12));
    createTableViewerColumn("Size", computeColumnWidth(12));
    TableViewerColumn tableViewerColumn = createTableViewerColumn("Protection level", computeColumnWidth(34));
    // Only the protection level column is editable.
    tableViewerColumn.setEditingSupport(new ProtectionLevelEditingSupport(flashAreasTableViewer, deviceBean.getDetectedDevice()));

    flashAreasTableViewer.setContentProvider(ArrayContentProvider.getInstance());
    flashAreasTableViewer.setLabelProvider(new ProtectedFlashAreasLabelProvider());
    // The input is the snapshot's key set, so the rows are fixed at construction even if levels
    // later change.
    flashAreasTableViewer.setInput(protectedFlashAreas.keySet());
    flashAreasTableViewer.getTable().setEnabled(netX90ParamsBean.isProtectionEnabled());

    return parent;
  }

  private TableViewerColumn createTableViewerColumn(String title, int width) {
    TableViewerColumn viewerColumn = new TableViewerColumn(flashAreasTableViewer, SWT.NONE);
    final TableColumn column = viewerColumn.getColumn();
    column.setText(title);
    column.setWidth(width);
    column.setResizable(true);
    return viewerColumn;
  }

  /**
   * Multiplies the text font's average character width by the character count. For example, 7 px
   * times 32 gives 224 px. The GC is disposed before returning because it holds a native resource.
   */
  private int computeColumnWidth(int textLimit) {
    GC gc = new GC(getShell());

    gc.setFont(JFaceResources.getTextFont());
    int averageCharWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();
    int widthHint = averageCharWidth * textLimit;

    gc.dispose();
    return widthHint;
  }

  /**
   * Reads each area's current level rather than the snapshot, so levels set to NONE by unchecking
   * yield false.
   */
  private boolean hasProtectedFlashAreas() {
    return protectedFlashAreas.keySet().stream()
        .anyMatch(flashArea -> (flashArea.getProtectionLevel().equals(ProtectionLevel.ERROR) || flashArea.getProtectionLevel().equals(ProtectionLevel.WARNING)));
  }

  private void resetFlashAreasProtectionLevelChanges() {
    for (Map.Entry<FlashArea, ProtectionLevel> entry : protectedFlashAreas.entrySet()) {
      deviceBean.getDetectedDevice().setFlashAreaProtectionLevel(entry.getKey().getId(), entry.getValue());
    }
  }

  private static IDialogSettings getDialogSettings() {
    return FlashPlugin.getDialogSettings(ProtectedFlashAreasDialog.class.getName());
  }

  /**
   * Stores each protection-requiring area's level code under its area id, plus the enabled flag.
   * Everything goes in a section named after the chip type id, so each chip type keeps its own
   * values.
   */
  public static void saveDialogSettings(DeviceBean deviceBean, NetX90ParamsBean netX90ParamsBean) {
    Device device = deviceBean.getDetectedDevice();
    IDialogSettings dialogSettings = ProtectedFlashAreasDialog.getDialogSettings();
    IDialogSettings chipTypeSection = DialogSettings.getOrCreateSection(dialogSettings, Integer.toString(device.getChipType().getId()));

    List<FlashArea> protectedFlashAreas = device.getFlashAreas().stream().filter(FlashArea::isProtectionRequired).collect(Collectors.toList());

    for (FlashArea flashArea : protectedFlashAreas) {
      chipTypeSection.put(flashArea.getId(), flashArea.getProtectionLevel().getCode());
    }

    chipTypeSection.put("protectionEnabled", netX90ParamsBean.isProtectionEnabled());
  }

  public static void loadDialogSettings(DeviceBean deviceBean, NetX90ParamsBean netX90ParamsBean) {
    Device device = deviceBean.getDetectedDevice();
    IDialogSettings dialogSettings = ProtectedFlashAreasDialog.getDialogSettings();
    // With no section saved for this chip type, nothing is changed and the device keeps its
    // current levels.
    IDialogSettings chipTypeSection = dialogSettings.getSection(Integer.toString(device.getChipType().getId()));
    if (chipTypeSection == null) {
      return;
    }

    List<FlashArea> protectedFlashAreas = device.getFlashAreas().stream().filter(FlashArea::isProtectionRequired).collect(Collectors.toList());

    for (FlashArea flashArea : protectedFlashAreas) {
      if (chipTypeSection.get(flashArea.getId()) != null) {
        String protectionLevel = chipTypeSection.get(flashArea.getId());
        // The values "true" and "false" are read as ERROR and NONE. Any other value must parse as
        // an integer level code, or Integer.parseInt throws NumberFormatException.
        if (protectionLevel.equals("true")) {
          device.setFlashAreaProtectionLevel(flashArea.getId(), ProtectionLevel.ERROR);
          continue;
        }
        if (protectionLevel.equals("false")) {
          device.setFlashAreaProtectionLevel(flashArea.getId(), ProtectionLevel.NONE);
          continue;
        }
        device.setFlashAreaProtectionLevel(flashArea.getId(), ProtectionLevel.get(Integer.parseInt(protectionLevel)));
      }
    }

    // The enabled flag is applied only when it was saved, leaving the bean's value untouched
    // otherwise.
    if (chipTypeSection.get("protectionEnabled") != null) {
      boolean protectionEnabled = chipTypeSection.getBoolean("protectionEnabled");
      netX90ParamsBean.setProtectionEnabled(protectionEnabled);
    }
  }

  @Override
  protected void okPressed() {
    // The enabled flag is recomputed from the levels, not taken from the checkbox. It is set
    // before the callback and the save so both see the new value.
    netX90ParamsBean.setProtectionEnabled(hasProtectedFlashAreas());
    okPressedCallback.run();
    saveDialogSettings(deviceBean, netX90ParamsBean);
    super.okPressed();
  }

  @Override
  protected void cancelPressed() {
    resetFlashAreasProtectionLevelChanges();
    super.cancelPressed();
  }

  @Override
  protected void handleShellCloseEvent() {
    resetFlashAreasProtectionLevelChanges();
    super.handleShellCloseEvent();
  }
}
