/*
 * Shows an error dialog for code 140, reporting that the ELF file was refused for download. The
 * handler uses the default blocking mode, so the launching thread waits until the dialog closes.
 * It then receives false, which UIStatusHandler's contract reads as cancel.
 */
package com.zalsania.netx.cdt.debug.ui.launching.handlers;

import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Handler class for the refused download of an unpatched ELF file.
 */
public class LoadUnpatchedElfNotAllowedHandler extends UIStatusHandler implements IStatusHandler {

  @Override
  protected Object handleStatusInUIThread(IStatus status, Object programPath) throws CoreException {
    Assert.isTrue(status.getCode() == 140);
    
    // The format string contains no specifiers, so String.format returns the text unchanged.
    String message = String.format(""
        + "The ELF file you are trying to load is not patched and will not be accepted by the ROM code.\n"
        + "\n"
        + "Please either update the WAF extensions to the latest version and ensure the ELF file is correctly patched, or flash the binary directly and disable image loading.");

    MessageDialog.openError(UIHelper.getShell(), "Launch Terminated", message);

    // Always false, whatever the user does, so the launch cannot proceed from this handler.
    return false;
  }
}
