package com.zalsania.netx.cdt.debug.ui.launching.handlers;

import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Handler class for the confirmation of the images the auto flasher is about to write.
 */
public class ConfirmAutoFlashHandler extends UIStatusHandler implements IStatusHandler {

  @Override
  protected Object handleStatusInUIThread(IStatus status, Object source) throws CoreException {
    // Only code 215 reaches this handler; its source holds three entries per image: the project
    // relative path, the flash interface name and the start offset.
    Assert.isTrue(status.getCode() == 215);
    // The source must be an Object[]; any other type throws ClassCastException.
    Object[] params = (Object[]) source;

    StringBuilder message = new StringBuilder("The following images differ from the target flash memory:\n\n");
    // Only complete triples are printed. For example, 7 entries give two lines and the seventh is
    // skipped.
    for (int i = 0; i + 2 < params.length; i += 3) {
      message.append(String.format("%s (%s, offset %s)%n", params[i], params[i + 1], params[i + 2]));
    }
    message.append("\nFlash them and proceed with launch?");

    // Yes flashes the images and the launch goes on, No ends the launch.
    return MessageDialog.openQuestion(UIHelper.getShell(), "Flash Images", message.toString());
  }
}
