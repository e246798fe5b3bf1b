package com.zalsania.netx.cdt.debug.ui.launching.handlers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the subclass handler on the display thread, blocking or not as chosen at construction.
 */
public abstract class UIStatusHandler implements IStatusHandler {

  private final boolean blocking;

  /**
   * Constructs a blocking UIStatusHandler
   */
  protected UIStatusHandler() {
    this(true);
  }

  /**
   * Constructs a UIStatusHandler
   * @param blocking whether the handler should block the caller.
   */
  protected UIStatusHandler(boolean blocking) {
    this.blocking = blocking;
  }

  @Override
  public final Object handleStatus(IStatus status, Object source) throws CoreException {
    // Requires a running workbench; getWorkbench fails if none exists.
    Display display = PlatformUI.getWorkbench().getDisplay();
    StatusHandlerRunnable r = new StatusHandlerRunnable(status, source);

    if (!blocking) {
      // Fire-and-forget: the result and any CoreException from the handler are discarded.
      display.asyncExec(r);
      return null;
    }

    // syncExec waits for the handler, so result and exception are read only after it finishes.
    display.syncExec(r);

    if (r.exception != null) {
      // Rethrows on the calling thread a CoreException captured on the UI thread.
      throw r.exception;
    }

    return r.result;
  }

  /**
   * Handle the given status code
   * (will be called from the UI thread)
   * @param status the status to handle
   * @param source the context object
   * @return true for continue and false for cancel
   * @throws CoreException
   */
  protected abstract Object handleStatusInUIThread(IStatus status, Object source) throws CoreException;

  private class StatusHandlerRunnable implements Runnable {
    final IStatus status;
    final Object source;
    Object result;
    CoreException exception;

    public StatusHandlerRunnable(IStatus status, Object source) {
      this.status = status;
      this.source = source;
    }

    @Override
    public void run() {
      try {
        // Only CoreException is captured; runtime exceptions propagate out of the display call.
        result = handleStatusInUIThread(status, source);
      } catch (CoreException ex) {
        exception = ex;
      }
    }

  }
}
