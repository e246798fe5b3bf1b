package com.zalsania.netx.cdt.debug.ui.launching.handlers;

import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Handler class for the information that the launched project is built in release mode; the launch
 * does not wait for it.
 */
public class ReleaseModeInfoHandler extends UIStatusHandler implements IStatusHandler {

  public ReleaseModeInfoHandler() {
    // Unlike the other handlers, this one passes false to UIStatusHandler.
    super(false);
  }

  @Override
  protected Object handleStatusInUIThread(IStatus status, Object source) {
    // Only code 210 reaches this handler; the source is not read.
    Assert.isTrue(status.getCode() == 210);

    MessageDialog.openInformation(UIHelper.getShell(), "Release Build",
        "The project is built in release mode, so the debugger may not show every variable or step every line.\n\n"
        + "The build type can be changed from the main menu: Project > netX Build Type");
    // This is always true: the message only informs and never stops the launch.
    return true;
  }
}
