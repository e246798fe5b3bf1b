/*
 * Wraps the GDB server's system process for the Eclipse debug model so that termination first
 * waits up to three seconds for the server to exit on its own, logs how that went, and only then
 * runs the normal RuntimeProcess termination.
 */
package com.zalsania.netx.cdt.debug.core.server;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.RuntimeProcess;

public class GDBServerRuntimeProcess extends RuntimeProcess {
  private static final Logger logger = Logger.getLogger(GDBServerRuntimeProcess.class.getName());
  private static final long GDB_SERVER_SHUTDOWN_WAIT_MS = 3 * 1000;
  public GDBServerRuntimeProcess(ILaunch launch, Process process, String name) {
    super(launch, process, name, null);
  }

  @Override
  public void terminate() throws DebugException {
    Process process = this.getSystemProcess();

    long shutdownRequestTime = System.currentTimeMillis();
    boolean timedout = false;
    boolean wasAlive = false;
    /* Give the GDB server a chance to exit on its own before terminating it. */
    long scheduledTimeout = System.currentTimeMillis() + GDB_SERVER_SHUTDOWN_WAIT_MS;
    // Busy-waits with Thread.yield; a null or already dead process skips the loop, leaves wasAlive
    // false and logs nothing.
    while (process != null && process.isAlive()) {
      wasAlive = true;
      if (scheduledTimeout <= System.currentTimeMillis()) {
        timedout = true;
        break;
      }
      Thread.yield();
    }
    long now = System.currentTimeMillis();
    if (wasAlive) {
      if (timedout) {
        logger.log(Level.INFO, String.format("The process '%s' did not shutdown in %d ms.",
            this.getLabel(), GDB_SERVER_SHUTDOWN_WAIT_MS));
      } else {
        // For example, a process that exits 1200 ms after the request logs "shutdown in 1200 ms".
        logger.log(Level.INFO, String.format("The process '%s' shutdown in %d ms.",
            this.getLabel(), now - shutdownRequestTime));
      }
    }

    super.terminate();
  }

}
