/*
 * Writes the message of a code-100 status into the first GDB debugger console that is an
 * IOConsole, in red when the severity is ERROR. The handler is non-blocking, so UIStatusHandler
 * queues the work with asyncExec and returns null to the caller at once. That caller therefore
 * never learns whether the message was written. The message is dropped silently when the code
 * differs or no such console exists.
 */
package com.zalsania.netx.cdt.debug.ui.launching.handlers;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.cdt.debug.ui.CDebugUIPlugin;
import org.eclipse.cdt.debug.ui.debuggerconsole.IDebuggerConsole;
import org.eclipse.cdt.debug.ui.debuggerconsole.IDebuggerConsoleManager;
import org.eclipse.cdt.dsf.gdb.internal.ui.console.IGDBDebuggerConsole;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleOutputStream;

public class GDBConsoleOutputHandlerDSF extends UIStatusHandler implements IStatusHandler {

  private static final Logger logger = Logger.getLogger(GDBConsoleOutputHandlerDSF.class.getName());

  public GDBConsoleOutputHandlerDSF() {
    // Non-blocking: the caller does not wait for the console write.
    super(false);
  }

  @Override
  public Object handleStatusInUIThread(IStatus status, Object source) throws CoreException {
    if (status.getCode() != 100) {
      // Other codes are ignored rather than asserted against, unlike the other handlers here.
      return null;
    }

    IOConsole gdbConsole = getGDBConsole();
    if (gdbConsole == null) {
      return null;
    }

    // Write the message in the gdb console
    IOConsoleOutputStream stream = gdbConsole.newOutputStream();
    if (status.getSeverity() == IStatus.ERROR) {
      stream.setColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
    }
    
    try {
      // The trailing newline keeps consecutive messages on separate lines. The stream is closed
      // after writing so that a stream opened for every message is not left open.
      stream.write(status.getMessage() + "\n");
      if (!stream.isClosed()) {
        stream.close();
      }
    } catch (IOException e) {
      // Write failures are only logged; the return value is null on every path anyway.
      logger.log(Level.SEVERE, e.getMessage(), e);
    }

    return null;
  }

  /**
   * Returns the first GDB console that is an IOConsole, whichever session it belongs to, or null
   * if there is none.
   */
  private IOConsole getGDBConsole() {
    IDebuggerConsoleManager consoleManager = CDebugUIPlugin.getDebuggerConsoleManager();
    
    // When several sessions have GDB consoles, the manager's order decides which one receives the
    // message.
    for (IDebuggerConsole debuggerConsole : consoleManager.getConsoles()) {
      if (debuggerConsole instanceof IGDBDebuggerConsole && debuggerConsole instanceof IOConsole) {
        // GDB debugger consoles that are not IOConsoles (such as the full CLI console) are
        // skipped.
        return (IOConsole) debuggerConsole;
      }
    }
    
    return null;
  }
}
