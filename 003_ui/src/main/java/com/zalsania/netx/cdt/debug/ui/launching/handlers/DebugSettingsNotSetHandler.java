package com.zalsania.netx.cdt.debug.ui.launching.handlers;

import com.zalsania.netx.cdt.core.projects.INetXTarget;
import com.zalsania.netx.cdt.debug.core.settings.DebugSettings;
import com.zalsania.netx.cdt.debug.ui.launching.dialogs.DebuggerSettingsDialog;
import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.window.Window;

/**
 * Handler class for a target whose debugger settings lack what its GDB server needs: the user
 * fills them in.
 */
public class DebugSettingsNotSetHandler extends UIStatusHandler implements IStatusHandler {

  @Override
  protected Object handleStatusInUIThread(IStatus status, Object source) {
    Assert.isTrue(status.getCode() == 200);
    // The source holds the target and its loaded settings.
    Object[] params = (Object[]) source;
    // The dialog writes into this same instance on OK only, so a cancelled dialog leaves it
    // unchanged.
    DebugSettings settings = (DebugSettings) params[1];

    // The title shows the target's name; the settings' GDB backend picks the fields shown.
    DebuggerSettingsDialog dialog = new DebuggerSettingsDialog(UIHelper.getShell(),
        ((INetXTarget) params[0]).getName(), settings);

    // The filled settings, which the launcher saves for the target, or null when cancelled.
    return dialog.open() == Window.OK ? settings : null;
  }
}
