/*
 * An IEventProcessor that adds itself as both event listener and command listener on the given
 * command control when it is built. It ignores every event and command notification it receives,
 * and dispose removes both listeners again.
 */
package com.zalsania.netx.cdt.debug.core.launch.services.livedata;

import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.mi.service.command.IEventProcessor;

public class SecondaryCLIEventProcessor implements IEventProcessor {
  /**
   * Kept only so that dispose removes the listeners from the same service they were added to.
   */
  private final ICommandControlService fCommandControl;

  public SecondaryCLIEventProcessor(ICommandControlService connection, ICommandControlService.ICommandControlDMContext controlDmc) {
    connection.addEventListener(this);
    connection.addCommandListener(this);
    fCommandControl = connection;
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


  @Override
  public void dispose() {
    fCommandControl.removeEventListener(this);
    fCommandControl.removeCommandListener(this);
  }
}
