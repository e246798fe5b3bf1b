/*
 * Lets the user pick a JTAG device interface from a scanned list, and optionally calls
 * identifyNetX and reset on the selected one. Each flasher operation runs on a worker thread while
 * the dialog stays responsive. A Bean holds the interface list and the selection, and data
 * bindings tie it to the table and to the enabled state of the Identify and OK buttons. run()
 * starts the worker and pumps the SWT event loop until it ends. The worker reports through
 * DlgProgressMonitor, whose calls hop onto the UI thread. Close or OK pressed during a task only
 * sets a flag, and run() completes it after the task.
 */
package com.zalsania.netx.cdt.debug.ui.launching.dialogs;

import com.zalsania.netx.cdt.debug.ui.DebugUIPlugin;
import com.zalsania.netx.cdt.shared.databinding.bean.AbstractBean;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

@SuppressWarnings("restriction")
public class FlasherDeviceIdentificationDialog extends Dialog
{
  private static final ILog logger = DebugUIPlugin.getDefault().getLog();

  /**
   * Offset from CLIENT_ID so the Identify button's id cannot clash with the standard OK or Cancel
   * ids.
   */
  private static final int IDENTIFY_BTN_ID = IDialogConstants.CLIENT_ID + 1;
  /**
   * Size hints are scaled by DPIUtil so the dialog keeps a similar physical size on high-DPI
   * displays.
   */
  private static final int DLG_H_HINT = DPIUtil.scale(500);
  private static final int DLG_V_HINT = DPIUtil.scale(300);
  private static final int TABLE_NUM_LINES = 8;
  private static final int TABLE_COLUMN_NAME_WIDTH_HINT = DPIUtil.scale(100);
  private static final int TABLE_COLUMN_BUSS_PORT_WIDTH_HINT = DPIUtil.scale(100);

  /**
   * Each dialog gets its own flasher instance, used both for scanning and for identify/reset.
   */
  private final IFlasher flasher = FlashPlugin.getDefault().newFlasher();
  private final Bean bean = new Bean();
  /**
   * One monitor is reused for every task; its cancel flag is reset only in beginTask.
   */
  private final DlgProgressMonitor progressMonitor = new DlgProgressMonitor();

  private TableViewer interfacesTableViewer;
  private Button btnScan;
  private Button btnStopTask;
  /**
   * Double-clicking a row goes through buttonPressed like the OK button, so it is also deferred
   * while a task is running.
   */
  private Runnable tableDoubleClickHandler;
  private DataBindingContext bindingContext;
  private ProgressBar progressBar;
  private Label lblTaskLabel;

  /**
   * Both flags are volatile because the worker thread writes isRunning while the UI thread polls
   * it in run(), and the UI thread sets cancelIsPressed mid-task.
   */
  private volatile boolean isRunning = false;
  private volatile boolean cancelIsPressed = false;
  /**
   * Set when OK is pressed during a task; the dialog closes with OK after the task finishes.
   */
  private volatile boolean okIsPressed = false;

  /**
   * Creates and configures new instance of this dialog.
   *
   * @param parentShell the parent SWT control
   */
  public FlasherDeviceIdentificationDialog(final Shell parentShell)
  {
    super(parentShell);
    // With blocking on, open() returns only after the dialog has closed, so callers can then read
    // getSelectedInterface().
    setBlockOnOpen(true);
    tableDoubleClickHandler = () -> buttonPressed(IDialogConstants.OK_ID);
  }

  /**
   * Call before open(); a non-empty list here skips the automatic scan started from
   * createDialogArea.
   */
  public void setInitialInterfaces(List<DeviceInterface> interfaces)
  {
    bean.setInterfaces(interfaces);
  }

  public String getSelectedUsbPath()
  {
    // The text after the last '@' is returned. For example, "p@X@1:4" gives "1:4". A name without
    // '@' gives lastIndexOf -1, so the whole string is returned.
    final String deviceInterface = bean.getSelectedInterface().getName();
    final int lastAtIdx = deviceInterface.lastIndexOf('@');
    return deviceInterface.substring(lastAtIdx + 1);
  }

  public DeviceInterface getSelectedInterface()
  {
    return bean.getSelectedInterface();
  }

  /**
   * Create, add and configure all buttons of this dialog to be shown in the button bar area.
   */
  @Override
  protected void createButtonsForButtonBar(final Composite parent)
  {
    // The Identify button is created before OK so it appears first in the button bar.
    createButton(parent, IDENTIFY_BTN_ID, "Identify", false);
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
  }

  @Override
  protected void cancelPressed()
  {
    // During a task, Close only requests cancellation. run() then calls super.cancelPressed() once
    // the worker has finished, so the widgets stay alive while it still updates them.
    if (isRunning) {
      progressMonitor.setCanceled(true);
      cancelIsPressed = true;
    } else {
      super.cancelPressed();
    }
  }

  /**
   * Handler for button press in this dialog.
   */
  @Override
  protected void buttonPressed(final int buttonId)
  {
    switch (buttonId) {
    case IDENTIFY_BTN_ID:
      // run() throws if a task is already active, so a second Identify press is ignored here
      // instead.
      if (!isRunning) {
        identifyDevice();
      }
      break;
    case IDialogConstants.OK_ID:
      // While a task runs, OK is completed after it finishes; closing now would dispose widgets the
      // worker still updates.
      if (isRunning) {
        okIsPressed = true;
      } else {
        super.buttonPressed(buttonId);
      }
      break;
    default:
      super.buttonPressed(buttonId);
      break;
    }
  }

  @Override
  protected void configureShell(final Shell newShell)
  {
    super.configureShell(newShell);
    newShell.setText("Device Selection");
  }

  @Override
  protected Control createDialogArea(final Composite parent)
  {
    final Composite container = new Composite(parent, SWT.NONE);
    container.setLayout(GridLayoutFactory.swtDefaults().margins(10, 10).create());
    // The width and height hints give the dialog area its initial size of 500x300, scaled for DPI.
    container.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(DLG_H_HINT, DLG_V_HINT).create());

    // "Interfaces" table
    final Composite interfacesTableComposite = new Composite(container, SWT.NONE);
    interfacesTableViewer = new TableViewer(interfacesTableComposite,
        SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    // ArrayContentProvider accepts the List bound as viewer input, so each DeviceInterface becomes
    // one row.
    interfacesTableViewer.setContentProvider(ArrayContentProvider.getInstance());

    final TableColumnLayout tableLayout = new TableColumnLayout();
    interfacesTableComposite.setLayout(tableLayout);
    createColumns(tableLayout);

    interfacesTableViewer.addDoubleClickListener(e -> {
      if (tableDoubleClickHandler != null) {
        tableDoubleClickHandler.run();
      }
    });

    // Size the table a bit to display a limited number of lines
    final Table table = interfacesTableViewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    // The table is sized to show the header plus eight rows. For example, a 25 px header and 20 px
    // rows give 25 + 20 * 8 = 185 px.
    int tableHeightHint = table.getHeaderHeight() + table.getItemHeight() * TABLE_NUM_LINES;
    interfacesTableComposite.setLayoutData(
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).hint(-1, tableHeightHint).create());

    // Button "Rescan"
    btnScan = new Button(container, SWT.PUSH);
    btnScan.setText("Rescan");
    btnScan.setToolTipText("Rescan (F5)");
    btnScan.addListener(SWT.Selection, e -> detectInterfaces());
    // Rescan starts out enabled only when the flasher tooling reports itself installed.
    btnScan.setEnabled(FlashPlugin.getDefault().isFlasherInstalled());
    btnScan.setLayoutData(
        GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).span(2, 1).hint(90, -1).create());

    // Padding included
    final Composite padding = new Composite(container, SWT.NONE);
    // An empty grabbing composite absorbs spare vertical space, pushing the task label and
    // progress bar to the bottom.
    padding.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

    // Task message label
    lblTaskLabel = new Label(container, SWT.LEFT | SWT.WRAP);
    lblTaskLabel.setVisible(false);
    lblTaskLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

    // Progress bar (progress bar + "Stop" button)
    final Composite progressBarComposite = new Composite(container, SWT.NONE);
    progressBarComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
    progressBarComposite.setLayoutData(
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BOTTOM).create());
    // The bar is indeterminate because the tasks report no amount of work. Like the label and the
    // Stop button, it is only made visible by showProgressControls.
    progressBar = new ProgressBar(progressBarComposite, SWT.HORIZONTAL | SWT.INDETERMINATE);
    progressBar.setVisible(false);
    progressBar.setLayoutData(
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
    btnStopTask = new Button(progressBarComposite, SWT.NONE);
    btnStopTask.setVisible(false);
    btnStopTask.setImage(DebugUIPlugin.getImage("icons/progress_stop.png"));
    btnStopTask.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
    btnStopTask.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        // Stop only flags the monitor. The flasher call must poll isCanceled for the task to end,
        // and unlike Close it does not close the dialog.
        progressMonitor.setCanceled(true);
      }
    });

    // Deferred because Dialog builds the button bar after createDialogArea returns; getButton
    // would still give null here.
    getShell().getDisplay().asyncExec(() -> {
      // Data bindings are set up once all controls of this dialog, including the button bar, exist.
      initDataBindings();
      // A scan starts automatically only when no interfaces were supplied through
      // setInitialInterfaces.
      if (bean.getInterfaces() == null || bean.getInterfaces().isEmpty()) {
        detectInterfaces();
      }
    });

    return container;
  }

  protected void run(final IRunnableWithProgress runnable)
  {
    if (isRunning) {
      throw new RuntimeException("Cannot start a new task while another task is running.");
    }

    // Errors from the task are logged, not shown in a dialog. The finally block clears isRunning
    // even on failure, which is what lets the wait loop below end.
    Thread runnableThread = new Thread(() -> {
      try {
        runnable.run(progressMonitor);
      } catch (final InvocationTargetException e) {
        logger.log(createError("Run operation failed.", e));
      } catch (final InterruptedException e) {
        // Nothing to do here.
      } finally {
        isRunning = false;
      }
    });

    // The flag is set before start(), so a worker that finishes immediately cannot clear it before
    // the loop begins and leave the loop spinning forever.
    isRunning = true;
    runnableThread.start();
    final Display display = getShell().getDisplay();
    // The UI thread keeps dispatching events instead of joining the worker. The worker's syncExec
    // calls, and the user's Stop/Close presses, are handled here; a plain join would block those
    // syncExec calls forever.
    while (isRunning) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }

    // Completes a Close or OK that was deferred while the task ran.
    if(cancelIsPressed) {
      super.cancelPressed();
    } else if(okIsPressed) {
      super.buttonPressed(IDialogConstants.OK_ID);
    }
  }

  protected void detectInterfaces()
  {
    // Clearing the bound list first empties the table while the scan runs.
    bean.setInterfaces(null);
    final List<DeviceInterface> interfaces = new ArrayList<>();

    run(monitor -> {
      try {
        monitor.subTask("Detecting available interfaces...");
        // Only interfaces whose type ends in "jtag", ignoring case, are kept; for example "JTAG"
        // and "usb-jtag" match. The results go into a list captured from outside, which the UI
        // thread reads after run() returns.
        List<DeviceInterface> detectedInterfaces = flasher.listInterfaces(d -> d.getType().toLowerCase().endsWith("jtag"), monitor);
        interfaces.addAll(detectedInterfaces);
      } catch (IOException | FlasherException ex) {
        // Wrapping the exception sends it to the worker's InvocationTargetException handler, which
        // logs it. A cancel is swallowed, so an empty or partial list is shown.
        throw new InvocationTargetException(ex);
      } catch (OperationCanceledException ex) {
        /* Nothing to do. */
      }finally {
        // The finally block always resets the label and calls done(), which hides the progress
        // controls and re-enables Rescan and the table.
        monitor.subTask(" ");
        monitor.done();
      }
    });

    // Reached after run() returns; if a deferred Close or OK has just closed the dialog, the
    // disposed check below skips the relayout.
    bean.setInterfaces(interfaces);
    final Table table = interfacesTableViewer.getTable();
    if (!table.isDisposed()) {
      table.getParent().layout();
    }
  }

  private void initDataBindings()
  {
    // Maps the selected interface to a Boolean, so a bound button is enabled only while something
    // is selected.
    final UpdateValueStrategy<DeviceInterface, Boolean> hasSelectionConverter = UpdateValueStrategy
        .create(IConverter.create((final DeviceInterface dev) -> dev != null));

    bindingContext = new DataBindingContext();

    // Binds the viewer input to the bean's interface list, so setInterfaces on the bean refreshes
    // the table rows.
    bindingContext.bindValue(
        ViewerProperties.<TableViewer, Object>input().observe(interfacesTableViewer),
        BeanProperties.value(Bean.INTERFACES_PROPERTY_NAME).observe(bean));

    // Two-way binding: choosing a row updates the bean's selection, which getSelectedInterface and
    // getSelectedUsbPath read after the dialog closes.
    bindingContext.bindValue(
        (IObservableValue) ViewerProperties.singleSelection().observe(interfacesTableViewer),
        BeanProperties.value(Bean.SELECTED_INTERFACE_PROPERTY_NAME).observe(bean));

    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(getButton(IDENTIFY_BTN_ID)),
        BeanProperties.<Bean, DeviceInterface>value(Bean.SELECTED_INTERFACE_PROPERTY_NAME).observe(bean), null, hasSelectionConverter);

    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(getButton(IDialogConstants.OK_ID)),
        BeanProperties.<Bean, DeviceInterface>value(Bean.SELECTED_INTERFACE_PROPERTY_NAME).observe(bean), null, hasSelectionConverter);

  }

  private void identifyDevice()
  {
    final IStructuredSelection selection = interfacesTableViewer.getStructuredSelection();
    // Read from the viewer on the UI thread before the task starts, because the worker thread must
    // not access SWT widgets.
    DeviceInterface selectedInterface = (DeviceInterface) selection.getFirstElement();
    run(monitor -> {
      try {
        monitor.subTask("netX SYS LED is blinking...");
        // Calls identifyNetX and then reset on the same interface, passing null as reset's middle
        // argument. A cancel or an error in identify skips the reset.
        flasher.identifyNetX(selectedInterface, monitor);
        monitor.subTask("Resetting netX...");
        flasher.reset(selectedInterface, null, monitor);
      } catch (final IOException | FlasherException ex) {
        throw new InvocationTargetException(ex);
      } catch (OperationCanceledException ex) {
        /* Nothing to do. */
      }finally {
        monitor.subTask(" ");
        monitor.done();
      }
    });
  }

  private void createColumns(final TableColumnLayout tableLayout)
  {
    // The three columns split one interface name of the form plugin@name@bus:port. For example,
    // "p@X@1:4" is shown as Name "X", Bus "1", Port "4".
    TableViewerColumn nameColumn = new TableViewerColumn(interfacesTableViewer, SWT.BORDER);
    nameColumn.getColumn().setText("Name");
    nameColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(final Object element)
      {
        if (element instanceof DeviceInterface) {
          final String deviceInterfaceName = ((DeviceInterface) element).getName();
          return getDeviceName(deviceInterfaceName);
        } else {
          return super.getText(element);
        }
      }
    });

    TableViewerColumn busColumn = new TableViewerColumn(interfacesTableViewer, SWT.BORDER);
    busColumn.getColumn().setText("Bus");
    busColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(final Object element)
      {
        if (element instanceof DeviceInterface) {
          final String deviceInterfaceName = ((DeviceInterface) element).getName();
          return getDeviceUsbBus(deviceInterfaceName);
        } else {
          return super.getText(element);
        }
      }
    });

    TableViewerColumn portsColumn = new TableViewerColumn(interfacesTableViewer, SWT.BORDER);
    portsColumn.getColumn().setText("Port");
    portsColumn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(final Object element)
      {
        if (element instanceof DeviceInterface) {
          final String deviceInterfaceName = ((DeviceInterface) element).getName();
          return getDeviceUsbPort(deviceInterfaceName);
        } else {
          return super.getText(element);
        }
      }
    });

    // Weights 2:1:1 give Name half of the width. For example, 400 px splits into 200, 100 and 100
    // px, and no column goes below its scaled 100 px minimum.
    tableLayout.setColumnData(nameColumn.getColumn(),
        new ColumnWeightData(2, TABLE_COLUMN_NAME_WIDTH_HINT, true));
    tableLayout.setColumnData(busColumn.getColumn(),
        new ColumnWeightData(1, TABLE_COLUMN_BUSS_PORT_WIDTH_HINT, true));
    tableLayout.setColumnData(portsColumn.getColumn(),
        new ColumnWeightData(1, TABLE_COLUMN_BUSS_PORT_WIDTH_HINT, true));
  }

  private String getDeviceName(final String flasherDevice)
  {
    // Any name that does not split into exactly three '@' parts throws a RuntimeException from
    // inside the label provider.
    String[] deviceInfo = flasherDevice.split("@");
    if (deviceInfo.length != 3) {
      throw new RuntimeException(
          "Flasher device interface should be in format [Detection plugin]@[Name]@[Buss:Port<,Port>]");
    }

    return deviceInfo[1];
  }

  private String getDeviceUsbBus(final String flasherDevice)
  {
    String[] deviceInfo = flasherDevice.split("@");
    if (deviceInfo.length != 3) {
      throw new RuntimeException(
          "Flasher device interface should be in format [Detection plugin]@[Name]@[Buss:Port<,Port>]");
    }

    // The third part must hold exactly one ':'. For example, "1:4" gives bus "1", while "1:4:5" or
    // "1" throws.
    String[] devicePath = deviceInfo[2].split(":");
    if (devicePath.length != 2) {
      throw new RuntimeException(
          "Flasher device interface should be in format [Detection plugin]@[Name]@[Buss:Port<,Port>]");
    }

    return devicePath[0];
  }

  private String getDeviceUsbPort(final String flasherDevice)
  {
    String[] deviceInfo = flasherDevice.split("@");
    if (deviceInfo.length != 3) {
      throw new RuntimeException(
          "Flasher device interface should be in format [Detection plugin]@[Name]@[Buss:Port<,Port>]");
    }

    String[] devicePath = deviceInfo[2].split(":");
    if (devicePath.length != 2) {
      throw new RuntimeException(
          "Flasher device interface should be in format [Detection plugin]@[Name]@[Buss:Port<,Port>]");
    }

    // Returns everything after the single ':', so a comma-separated port list such as "4,2" is
    // shown as is.
    return devicePath[1];
  }

  private void enableButtons(final boolean enabled)
  {
    // Only Rescan and the table are toggled; Identify and OK follow the selection through their
    // bindings.
    btnScan.setEnabled(enabled);
    interfacesTableViewer.getTable().setEnabled(enabled);
  }

  private void showProgressControls(final boolean show)
  {
    lblTaskLabel.setVisible(show);
    btnStopTask.setVisible(show);
    progressBar.setVisible(show);
  }

  private static IStatus createError(final String message, final Exception e)
  {
    return new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.ui", message, e);
  }

  /**
   * Observable model for the bindings. Each setter fires a property change with the old and new
   * value, which is how bound widgets learn of updates.
   */
  private class Bean extends AbstractBean
  {
    public static final String INTERFACES_PROPERTY_NAME = "interfaces";
    public static final String SELECTED_INTERFACE_PROPERTY_NAME = "selectedInterface";

    private List<DeviceInterface> interfaces;
    private DeviceInterface selectedInterface;

    public List<DeviceInterface> getInterfaces()
    {
      return interfaces;
    }

    public void setInterfaces(final List<DeviceInterface> interfaces)
    {
      List<DeviceInterface> interfaces1 = this.interfaces;
      this.interfaces = interfaces;
      firePropertyChange(INTERFACES_PROPERTY_NAME, interfaces1, interfaces);
    }

    public DeviceInterface getSelectedInterface()
    {
      return selectedInterface;
    }

    public void setSelectedInterface(DeviceInterface selectedInterface)
    {
      DeviceInterface selectedInterface1 = this.selectedInterface;
      this.selectedInterface = selectedInterface;
      firePropertyChange(SELECTED_INTERFACE_PROPERTY_NAME, selectedInterface1, selectedInterface);
    }
  }

  /**
   * Progress monitor used from the worker thread. Every call that touches widgets goes through
   * syncExec, so the worker waits until the UI thread, which is pumping events in run(), has
   * applied it.
   */
  private class DlgProgressMonitor extends NullProgressMonitor
  {
    protected boolean isCanceled = false;

    @Override
    public void beginTask(String name, int totalWork) {
      // Starting a task clears any earlier cancel request, because the same monitor serves every
      // task.
      setCanceled(false);
      Display.getDefault().syncExec(() -> {
        showProgressControls(true);
        enableButtons(false);
      });
    }

    @Override
    public void done() {
      Display.getDefault().syncExec(() -> {
        showProgressControls(false);
        enableButtons(true);
      });
    }

    @Override
    public boolean isCanceled()
    {
      return isCanceled;
    }

    @Override
    public void setCanceled(boolean value)
    {
      isCanceled = value;
    }

    @Override
    public void subTask(String name)
    {
      // The label text is set on the UI thread; the finally blocks pass a single space to clear
      // it.
      Display.getDefault().syncExec(() -> lblTaskLabel.setText(name));
    }
  }
}
