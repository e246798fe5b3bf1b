package com.zalsania.netx.cdt.debug.ui.launching.handlers;

import com.zalsania.netx.cdt.debug.ui.launching.dialogs.FlasherDeviceIdentificationDialog;
import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.window.Window;

/**
 * Handler class for the choice of the JTAG interface the auto flasher writes through, when several
 * are connected.
 */
public class DeviceInterfaceSelectionHandler extends UIStatusHandler implements IStatusHandler {

  /**
   * A cast to List<DeviceInterface> cannot be checked at runtime. A list of another element type
   * fails only when the dialog reads its entries.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected Object handleStatusInUIThread(IStatus status, Object source) {
    Assert.isTrue(status.getCode() == 225);
    // The source holds the detected JTAG interfaces and the debug adapter's name.
    Object[] params = (Object[]) source;

    FlasherDeviceIdentificationDialog dialog = new FlasherDeviceIdentificationDialog(UIHelper.getShell());
    // Only the interface list goes to the dialog; the adapter name is not read here.
    dialog.setInitialInterfaces((List<DeviceInterface>) params[0]);

    // The chosen interface, or null when the dialog is closed, which ends the launch.
    return dialog.open() == Window.OK ? dialog.getSelectedInterface() : null;
  }
}
