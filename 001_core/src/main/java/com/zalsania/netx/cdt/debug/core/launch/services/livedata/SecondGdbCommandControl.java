/*
 * A JTAG GDB command control that registers only under ISecondGdbCommandControl and supplies its
 * own services tracker. While TRACE_TO_CONSOLE is false it installs event processors that ignore
 * what they receive. initialize builds the tracker from the bundle context and the session id, and
 * only then runs the inherited initialization.
 */
package com.zalsania.netx.cdt.debug.core.launch.services.livedata;

import com.zalsania.netx.cdt.debug.core.launch.services.ZalsaniaDsfServicesTracker;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service.GDBJtagControl;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.mi.service.command.AbstractMIControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.IEventProcessor;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

public class SecondGdbCommandControl extends GDBJtagControl implements ISecondGdbCommandControl {
  /**
   * Compile-time switch: true brings back the inherited event processors, and false, as set, uses
   * the secondary ones.
   */
  private static final boolean TRACE_TO_CONSOLE = false;
  private ZalsaniaDsfServicesTracker fServiceTracker;
  
  /** Constructor */
  public SecondGdbCommandControl(DsfSession session, ILaunchConfiguration config, CommandFactory factory) {
    super(session, config, factory);
  }

  @Override
  public void initialize(RequestMonitor requestMonitor) {
    // Set first so that getServicesTracker no longer returns null by the time super.initialize
    // runs.
    fServiceTracker = new ZalsaniaDsfServicesTracker(getBundleContext(), getSession().getId());
    super.initialize(requestMonitor);
  }

  protected DsfServicesTracker getServicesTracker() {
    return fServiceTracker;
  }

  @Override
  protected void register(String[] classes, @SuppressWarnings("rawtypes") Dictionary properties) {
      super.register(new String[] { ISecondGdbCommandControl.class.getName() }, new Hashtable<>());
  }

  @Override
  protected IEventProcessor createMIRunControlEventProcessor(AbstractMIControl connection,
      ICommandControlDMContext controlDmc) {
    if(TRACE_TO_CONSOLE)
      return super.createMIRunControlEventProcessor(connection, controlDmc);
    // The secondary processor attaches to the connection, but its callbacks are empty, so MI
    // run-control events are not acted on.
    return new SecondaryMIRunControlEventProcessor(connection, controlDmc);
  }


  @Override
  protected IEventProcessor createCLIEventProcessor(ICommandControlService connection, ICommandControlDMContext controlDmc) {
    if(TRACE_TO_CONSOLE)
      return super.createCLIEventProcessor(connection, controlDmc);
    return new SecondaryCLIEventProcessor(connection, controlDmc);
  }

  @Override
  protected IEventProcessor createControlEventProcessor() {
    if(TRACE_TO_CONSOLE)
      return super.createControlEventProcessor();
    return new SecondaryControlEventProcessor();
  }
}
