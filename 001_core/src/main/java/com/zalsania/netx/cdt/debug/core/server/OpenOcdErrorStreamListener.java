/*
 * Collects OpenOCD's error-stream output and, once the process ends, writes the lines that start
 * with "Error:" to the log as one warning. It registers as a stream listener and as a global debug
 * event listener in its constructor, and removes both registrations when it sees the OpenOCD
 * process terminated.
 */
package com.zalsania.netx.cdt.debug.core.server;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;

public class OpenOcdErrorStreamListener implements IStreamListener, IDebugEventSetListener {
  private static final Logger logger = Logger.getLogger(OpenOcdErrorStreamListener.class.getName());

  private IProcess openOcd;
  private StringBuilder openOcdLog;

  public OpenOcdErrorStreamListener(IProcess openOcd) {
    this.openOcd = openOcd;
    this.openOcdLog = new StringBuilder();
    this.openOcd.getStreamsProxy().getErrorStreamMonitor().addListener(this);
    DebugPlugin.getDefault().addDebugEventListener(this);
  }

  @Override
  public void streamAppended(String text, IStreamMonitor monitor) {
    openOcdLog.append(text);
  }

  @Override
  public void handleDebugEvents(DebugEvent[] events) {
    // The listener is global, so TERMINATE events from any debug element arrive here.
    for (DebugEvent event : events) {
      if (event.getKind() == DebugEvent.TERMINATE) {
        handleTerminateEvent(event);
      }
    }
  }

  private void handleTerminateEvent(DebugEvent event) {
    // Filters out terminate events that belong to other processes; the unregistering below runs
    // only once OpenOCD itself is done.
    if (!this.openOcd.isTerminated()) {
      /* The listened openocd process hasn't terminated yet. */
      return;
    }

    /*
     * The openOcd process has terminated so we can remove ourselves as debug and output listener.
     */
    DebugPlugin.getDefault().removeDebugEventListener(this);
    this.openOcd.getStreamsProxy().getErrorStreamMonitor().removeListener(this);

    /* Log all openocd errors. */
    String errors = getErrors(getOpenOcdLog());
    if (!errors.isEmpty()) {
      logger.log(Level.WARNING, "OpenOCD errors:\n" + errors);
    }
  }

  public String getOpenOcdLog() {
    return openOcdLog.toString().trim();
  }

  private static String getErrors(String openOcdLog) {
    // Splits on the platform line separator; for example "Info: x" then "Error: y" yields just
    // "Error: y", and an empty log yields an empty string, so no warning is logged.
    List<String> lines = Arrays.asList(openOcdLog.split(System.lineSeparator()));
    return lines.stream()
        .filter(line -> line.startsWith("Error:"))
        .collect(Collectors.joining(System.lineSeparator()));
  }
}
