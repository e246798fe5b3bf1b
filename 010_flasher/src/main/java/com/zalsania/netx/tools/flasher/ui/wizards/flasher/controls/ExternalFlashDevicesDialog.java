/*
 * Shows a resizable dialog with a table of external flash devices, backed by the device list in a
 * FlashDevicesBean. Its Detect button empties that list, asks the FlashDeviceController for a
 * device on each given external interface in order and adds every non-null result. The dialog
 * registers with the operation runner when its area is built and unregisters on close, so Detect
 * is disabled while a wizard operation runs. Size and position are kept in plugin dialog settings
 * under the class name.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.FlashDevice;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.IFlashWizardOperationListener;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.IWizardOperationRunner;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.FlashDevicesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher.FlashDeviceController;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.util.List;

import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class ExternalFlashDevicesDialog extends Dialog implements IFlashWizardOperationListener {
  /**
   * Minimum size scaled with DPIUtil; getInitialSize raises the width and the height to these
   * values separately.
   */
  private static final Point MIN_DIALOG_SIZE = new Point(DPIUtil.scale(540), DPIUtil.scale(250));
  private static final Point DETECT_BUTTON_SIZE = new Point(DPIUtil.scale(92), DPIUtil.scale(25));

  private final List<FlashInterface> externalFlashInterfaces;
  private final FlashDevicesBean flashDevicesBean;
  private final FlashDeviceController flashDeviceController;
  private final IWizardOperationRunner operationRunner;

  private Button detectButton;
  private TableViewer externalFlashDevicesTableViewer;

  public ExternalFlashDevicesDialog(Shell parentShell, List<FlashInterface> externalFlashInterfaces,
      FlashDevicesBean flashDevicesBean, FlashDeviceController flashDeviceController,
      IWizardOperationRunner operationRunner) {
    super(parentShell);
    // Adds SWT.RESIZE to the default style so the table, which grabs space in both directions, can
    // grow with the shell.
    setShellStyle(getShellStyle() | SWT.RESIZE);
    this.externalFlashInterfaces = externalFlashInterfaces;
    this.flashDevicesBean = flashDevicesBean;
    this.flashDeviceController = flashDeviceController;
    this.operationRunner = operationRunner;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("External Flash Devices"); //$NON-NLS-1$
  }

  @Override
  protected IDialogSettings getDialogBoundsSettings() {
    // Returning non-null settings makes JFace store and restore the dialog bounds across openings.
    return getDialogSettings();
  }

  @Override
  protected Point getInitialSize() {
    // Example at unscaled size: a computed 400 x 300 becomes 540 x 300, because only the width is
    // below the minimum.
    Point initialSize = super.getInitialSize();
    if (initialSize.x < MIN_DIALOG_SIZE.x)
      initialSize.x = MIN_DIALOG_SIZE.x;
    if (initialSize.y < MIN_DIALOG_SIZE.y)
      initialSize.y = MIN_DIALOG_SIZE.y;
    return initialSize;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);
    // Two columns: the label and the Detect button share the first row, and the table below spans
    // both.
    container.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).create());

    Label detectedExternalFlashDevicesLabel = new Label(container, SWT.NONE);
    detectedExternalFlashDevicesLabel.setText("Detected external flash devices:"); //$NON-NLS-1$

    detectButton = new Button(container, SWT.PUSH);
    detectButton.setText("Detect"); //$NON-NLS-1$
    detectButton.setToolTipText("Detect all external flash devices"); //$NON-NLS-1$
    detectButton.setLayoutData(GridDataFactory.fillDefaults()
        .hint(DETECT_BUTTON_SIZE)
        .align(SWT.END, SWT.CENTER)
        .grab(true, false)
        .create());
    // The starting state comes from the runner, because the listener only reports operations that
    // start or finish later.
    detectButton.setEnabled(!operationRunner.isOperationRunning());
    detectButton.addListener(SWT.Selection, e -> {
      // The same list is the viewer input, so clearing it and refreshing empties the table before
      // detection starts.
      List<FlashDevice> flashDevices = flashDevicesBean.getFlashDevices();
      flashDevices.clear();
      externalFlashDevicesTableViewer.refresh();
      for (FlashInterface flashInterface : externalFlashInterfaces) {
        // Null means no device was found on that interface, and such an interface gets no row.
        FlashDevice flashDevice = flashDeviceController.detectFlashDevice(flashInterface);
        if (flashDevice != null)
          flashDevices.add(flashDevice);
      }
      // The final refresh is skipped if the table was disposed while detection ran.
      if (!externalFlashDevicesTableViewer.getTable().isDisposed())
        externalFlashDevicesTableViewer.refresh();
    });

    Composite viewerComposite = new Composite(container, SWT.NONE);
    viewerComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(2, 1).create());
    // TableColumnLayout needs the table to be the only child of its composite, hence the separate
    // viewerComposite.
    TableColumnLayout tableColumnLayout = new TableColumnLayout();
    viewerComposite.setLayout(tableColumnLayout);

    externalFlashDevicesTableViewer = new TableViewer(viewerComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL
        | SWT.H_SCROLL);
    Table table = externalFlashDevicesTableViewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

    TableViewerColumn typeColumn = new TableViewerColumn(externalFlashDevicesTableViewer, SWT.NONE);
    typeColumn.getColumn().setText("Type"); //$NON-NLS-1$
    TableViewerColumn nameColumn = new TableViewerColumn(externalFlashDevicesTableViewer, SWT.NONE);
    nameColumn.getColumn().setText("Name"); //$NON-NLS-1$
    // Name and JEDEC ID get read-only text editors so their values can be selected; the Type
    // column has no editing support.
    nameColumn.setEditingSupport(new NameEditingSupport(externalFlashDevicesTableViewer));
    TableViewerColumn jedecIDColumn = new TableViewerColumn(externalFlashDevicesTableViewer, SWT.NONE);
    jedecIDColumn.getColumn().setText("JEDEC ID"); //$NON-NLS-1$
    jedecIDColumn.setEditingSupport(new JedecIdEditingSupport(externalFlashDevicesTableViewer));
    TableViewerColumn sizeColumn = new TableViewerColumn(externalFlashDevicesTableViewer, SWT.NONE);
    sizeColumn.getColumn().setText("Size"); //$NON-NLS-1$
    sizeColumn.setEditingSupport(new SizeEditingSupport(externalFlashDevicesTableViewer));

    // Fixed pixel widths summing to 500.
    tableColumnLayout.setColumnData(typeColumn.getColumn(), new ColumnPixelData(140));
    tableColumnLayout.setColumnData(nameColumn.getColumn(), new ColumnPixelData(120));
    tableColumnLayout.setColumnData(jedecIDColumn.getColumn(), new ColumnPixelData(120));
    tableColumnLayout.setColumnData(sizeColumn.getColumn(), new ColumnPixelData(120));

    // ObservableListContentProvider expects an observable list as input, which the bean's device
    // list must therefore be.
    externalFlashDevicesTableViewer.setContentProvider(new ObservableListContentProvider());
    externalFlashDevicesTableViewer.setLabelProvider(new ExternalFlashDevicesTableLabelProvider());
    externalFlashDevicesTableViewer.setInput(flashDevicesBean.getFlashDevices());

    // Registered only after detectButton exists, since both callbacks use it; close removes the
    // registration.
    operationRunner.addOperationListener(this);

    return container;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Only an OK button and no cancel; detected devices are already stored in the bean.
    createButton(parent, OK, IDialogConstants.OK_LABEL, true);
  }

  private static IDialogSettings getDialogSettings() {
    return FlashPlugin.getDialogSettings(ExternalFlashDevicesDialog.class.getName());
  }

  @Override
  public boolean close() {
    // Unregisters before closing so no operation event reaches the disposed Detect button.
    operationRunner.removeOperationListener(this);
    return super.close();
  }

  @Override
  public void onOperationStarted(FlashWizardTask task) {
    detectButton.setEnabled(false);
  }

  @Override
  public void onOperationFinished(FlashWizardTask task) {
    // Re-enables Detect after any task finishes, whatever its result.
    detectButton.setEnabled(true);
  }
}
