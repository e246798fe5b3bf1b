package com.zalsania.netx.cdt.debug.ui.launching.handlers;

import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Handler class for the hardware configuration validation error or missing configuration.
 */
public class HwConfigValidationFailedHandler extends UIStatusHandler implements IStatusHandler {

  @Override
  protected Object handleStatusInUIThread(IStatus status, Object source) throws CoreException {
    // Accepts only code 135 (configuration missing) and 136 (configuration invalid), as the debug
    // core raises them.
    Assert.isTrue(status.getCode() == 135
        || status.getCode() == 136);

    String errorDialogTitle;
    String errorDialogMessage;

    if (status.getCode() == 135) {
      errorDialogTitle = "Hardware Configuration Missing";
      errorDialogMessage = "No hardware configuration was found on the target flash memory.\n\nProceed with launch?";
    } else {
      errorDialogTitle = "Hardware Configuration Error";

      errorDialogMessage = "There is an error in the hardware configuration found on the target flash memory.\n";
      // Only the invalid-configuration case includes the status message, which carries the
      // validation detail.
      errorDialogMessage += status.getMessage() + "\n\n";
      errorDialogMessage += "Proceed with launch?";
    }

    // Proceed is button index 0 and is the default, so pressing Enter proceeds with the launch.
    MessageDialog dialog = new MessageDialog(UIHelper.getShell(), errorDialogTitle, null,
        errorDialogMessage, MessageDialog.QUESTION,
        new String[] { IDialogConstants.PROCEED_LABEL, IDialogConstants.CANCEL_LABEL }, 0);

    // Return true if Proceed was clicked, otherwise false
    if (dialog.open() == MessageDialog.OK) {
      // OK equals index 0, the Proceed button; closing the dialog or Cancel yields false.
      return true;
    }

    // Cancel
    return false;
  }

}
