/*
 * An IEventProcessor whose callbacks and dispose are all empty; its constructor attaches it to no
 * service.
 */
package com.zalsania.netx.cdt.debug.core.launch.services.livedata;

import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.mi.service.command.IEventProcessor;

public class SecondaryControlEventProcessor implements IEventProcessor {
  public SecondaryControlEventProcessor() {
  }

  @Override
  public void eventReceived(Object output) {
  }

  @Override
  public void commandQueued(ICommandToken token) {
  }

  @Override
  public void commandSent(ICommandToken token) {
  }

  @Override
  public void commandRemoved(ICommandToken token) {
  }

  @Override
  public void commandDone(ICommandToken token, ICommandResult result) {
  }


  /**
   * Empty because the constructor added no listeners that would need removing.
   */
  @Override
  public void dispose() {
  }
}
