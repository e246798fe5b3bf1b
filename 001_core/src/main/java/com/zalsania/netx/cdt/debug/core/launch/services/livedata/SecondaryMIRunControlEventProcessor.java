/*
 * An IEventProcessor for an MI command control. The constructor adds it as event listener and
 * command listener, every callback ignores its input, and dispose removes both listeners.
 */
package com.zalsania.netx.cdt.debug.core.launch.services.livedata;

import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.IEventProcessor;

public class SecondaryMIRunControlEventProcessor implements IEventProcessor {
  /**
   * Held so that dispose removes the listeners from the same control they were added to.
   */
  private final IMICommandControl fCommandControl;

  public SecondaryMIRunControlEventProcessor(IMICommandControl connection, ICommandControlService.ICommandControlDMContext controlDmc) {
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


  /**
   * Until this runs, the control keeps this processor registered as a listener and goes on calling
   * its empty callbacks.
   */
  @Override
  public void dispose() {
    fCommandControl.removeEventListener(this);
    fCommandControl.removeCommandListener(this);
  }
}
