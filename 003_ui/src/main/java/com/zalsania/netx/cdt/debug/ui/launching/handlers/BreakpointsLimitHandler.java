/*
 * When the debug core reports the breakpoint limit, this handler shows an information dialog on
 * software and hardware breakpoints and may then make hardware the default breakpoint type. It is
 * blocking, so the reporting thread waits while the dialog runs on the UI thread. A "Don't show
 * again" toggle is stored under one key in a static instance-scope preference store, and it only
 * suppresses the dialog. The static showBreakpointsLimitDialog can also be called directly,
 * without a status.
 */
package com.zalsania.netx.cdt.debug.ui.launching.handlers;

import com.zalsania.netx.cdt.debug.ui.breakpoints.ToggleBreakpointType;
import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Shows the breakpoint types information dialog when the core debugging code reports the breakpoints limit.
 */
public class BreakpointsLimitHandler extends UIStatusHandler {

  /**
   * Used only to warn when the toggle preference cannot be written out.
   */
  private static final Logger logger = Logger.getLogger(BreakpointsLimitHandler.class.getName());

  /**
   * Static, so every handler instance and every direct call to showBreakpointsLimitDialog read and
   * write the same preference node.
   */
  private static final IPersistentPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE,
      "com.zalsania.netx.cdt.debug.ui");

  public BreakpointsLimitHandler() {
    // Blocking: UIStatusHandler.handleStatus runs this through syncExec and returns its result to
    // the caller.
    super(true);
  }

  @Override
  protected Object handleStatusInUIThread(IStatus status, Object source) {
    // Only status code 220 (the debug core's breakpoint limit info) is routed here; any other code
    // fails the assertion when assertions are enabled.
    Assert.isTrue(status.getCode() == 220);

    // Switching to hardware is the default whenever source is null or not a Boolean; for example,
    // a String source still switches the type.
    boolean setHardwareBpType = true;
    if (source instanceof Boolean) {
      setHardwareBpType = (Boolean) source;
    }

    showBreakpointsLimitDialog(setHardwareBpType);

    // Always true, which UIStatusHandler's contract reads as continue.
    return true;
  }

  public static void showBreakpointsLimitDialog(boolean setHardwareBpType) {

    // Prepare the toggle dialog
    String key = "INFO_BREAKPOINTS_TYPE_SHOWN";
    // An unset key reads as false, so the dialog appears the first time and keeps appearing until
    // the toggle is saved as true.
    boolean toggleState = store.getBoolean(key);
    if (!toggleState) {
      String title = "Breakpoint Types";
      String message = "The debugger supports unlimited software breakpoints and ";

      message += "6 hardware breakpoints.\n";
      message += "\n";

      message += "Software breakpoints can be used only when debugging from RAM memory.\n";
      message += "When debugging from flash memory the breakpoint type is automatically switched to hardware.\n";
      message += "\n";
      message += "The default breakpoint type can be changed at any time from the main menu:\n";
      message += "Run > Breakpoint Types";

      String toggleMessage = "Don't show again";

      // openInformation returns only after the user closes the dialog, so getToggleState below
      // reflects the final checkbox state.
      MessageDialogWithToggle toggleDialog = MessageDialogWithToggle
          .openInformation(UIHelper.getShell(), title, message, toggleMessage,
              toggleState, store, key);

      // Save the preference store
      if (toggleDialog.getToggleState()) {
        // setValue only changes the store in memory; save() writes it out so the choice survives a
        // restart. When the toggle is left unticked, nothing is written and the dialog will show
        // again.
        try {
          store.setValue(key, toggleDialog.getToggleState());
          store.save();
        } catch (IOException e) {
          // A failed save is only logged, so the toggle may hold only while this store stays in
          // memory.
          logger.log(Level.WARNING, "Could not save the preference", e);
        }
      }
    }

    // Runs whether or not the dialog was shown, so suppressing the dialog does not stop the switch
    // to hardware.
    if (setHardwareBpType) {
      // Automatically set the hardware breakpoint type
      ToggleBreakpointType.HARDWARE.setAsDefault();
    }
  }
}
