package com.zalsania.netx.cdt.debug.ui.launching.handlers;

import com.zalsania.netx.cdt.debug.core.settings.debuggers.OpenOcdDebuggerSettings;
import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;
import com.zalsania.netx.tools.openocd.OpenOcdRunnerException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Handler class for the launch errors that the debug core only reports before it ends the launch:
 * chip type mismatch (100), tool not installed (110, 230, 235), auto flasher failed (115), no device
 * connected (120) and OpenOCD runner failed (125).
 */
public class LaunchErrorHandler extends UIStatusHandler implements IStatusHandler {

  @Override
  protected Object handleStatusInUIThread(IStatus status, Object source) throws CoreException {
    String message;
    // Each case casts the source to its own type, so a source of another type throws
    // ClassCastException.
    switch (status.getCode()) {
    case 100:
      // The source is the target's chip type, then the board's chip type.
      Object[] chipTypes = (Object[]) source;
      message = String.format("The chip type of the target (%s) differs from the chip type of the target board in the debug settings (%s).",
          chipTypes[0], chipTypes[1]);
      break;
    case 110:
      // The source is appended through its toString().
      message = "OpenOCD is not installed: " + source;
      break;
    case 230:
      message = "The flasher is not installed: " + source;
      break;
    case 235:
      // This message takes no source.
      message = "J-Link is not installed. Set its location in Window > Preferences > J-Link.";
      break;
    case 115:
      // The status carries the flasher's message, or the exception the flasher failed with.
      message = "The auto flasher failed:\n" + (status.getMessage() != null ? status.getMessage() : status.getException());
      break;
    case 120:
      OpenOcdDebuggerSettings settings = (OpenOcdDebuggerSettings) source;
      message = "No device is connected through the debug adapter "
          + (settings.getDebugAdapter() != null ? settings.getDebugAdapter().getName() : "") + ".";
      break;
    // Every other code, 125 among them, must carry an OpenOcdRunnerException as its source.
    default:
      message = "OpenOCD failed:\n" + ((OpenOcdRunnerException) source).stdError();
      break;
    }

    MessageDialog.openError(UIHelper.getShell(), "Launch Terminated", message);

    // The caller ends the launch after the user has seen the error.
    return false;
  }
}
