/*
 * Collects everything the J-Link GDB server writes to its error stream into one buffer,
 * registering itself with that stream's monitor as soon as it is constructed, so the text can be
 * read later as a single trimmed string.
 */
package com.zalsania.netx.cdt.debug.core.server;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;

public class JLinkGdbServerOutputListener implements IStreamListener {

  private IProcess jlinkGdbServer;
  private StringBuilder jlinkGdbServerLog;

  public JLinkGdbServerOutputListener(IProcess jlinkGdbServer) {
    this.jlinkGdbServer = jlinkGdbServer;
    this.jlinkGdbServerLog = new StringBuilder();
    this.jlinkGdbServer.getStreamsProxy().getErrorStreamMonitor().addListener(this);
  }

  @Override
  public void streamAppended(String text, IStreamMonitor monitor) {
    jlinkGdbServerLog.append(text);
  }

  public String getJLinkGdbServerLog() {
    return jlinkGdbServerLog.toString().trim();
  }

}
